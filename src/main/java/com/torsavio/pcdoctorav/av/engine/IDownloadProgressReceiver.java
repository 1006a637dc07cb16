/*
 * Receives per-file download progress against a maximum, then completion with an exception.
 */
package com.torsavio.pcdoctorav.av.engine;

public interface IDownloadProgressReceiver {
    void onProgress(String fileName, int progress, int max);
    void onCompleted(Exception exception);
}
