/*
 * Declares one no-argument callback, onCollectionDone, for implementers to receive.
 */
package com.torsavio.pcdoctorav.av.engine;

public interface iCollectingPackagesListener {
  public void onCollectionDone();
}
