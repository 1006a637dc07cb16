/*
 * Scanner contract: initialize, then load the signature database, then scanFile returns a
 * detection name or null; update queries are declared too.
 */
package com.torsavio.pcdoctorav.av.engine;

import android.content.Context;

import java.io.File;
import java.util.Date;

public interface IEngine {
    boolean update(IDownloadProgressReceiver progressReceiver);
    boolean isUpdateAvailable();
    String getVersion();
    Date getBuildDate();
    void initialize(File dbFolder, Context context);
    boolean load();
    String scanFile(File file);
}
