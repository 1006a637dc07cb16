/*
 * Callbacks DatabaseUpdate sends in order: started, size calculated, per-file progress or no
 * update, then completion.
 */
package com.torsavio.pcdoctorav.av.business.database_updating;

public interface iUpdateListener {
  public  void onStarted();
  public  void onCalculationSizeCompleted();
  public  void onUpdate(int progress);
  public  void onCompleted(boolean isSuccessful);
  public void onNoAvailableUpdate();
}
