/*
 * Gathers scan targets on an AsyncTask background thread into a thread-safe queue: either every
 * non-media file under external storage or the source paths of installed non-system apps without a
 * clean record. The scanType given to the constructor picks the branch in doInBackground, which
 * returns the filled queue.
 */
package com.torsavio.pcdoctorav.av;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.torsavio.pcdoctorav.database_tables.ApkHashes;
import com.torsavio.pcdoctorav.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ScanningFilesCollector <T> extends AsyncTask<Void, Void , Queue> {

    //Types of scan
    public final static int SCAN_FILES = 1;
    public final static int SCAN_APPS = 2;

    /**
     * Matched against SCAN_FILES and SCAN_APPS; any other value leaves the queue empty.
     */
    int scanType;
    Context context;
    Queue<String> queue;


    public void execute(){
        // Passes no parameters, matching the Void params type.
        super.execute();
    }

    public ScanningFilesCollector(Context context, int scanType) {
        this.context = context;
        this.scanType = scanType;
        queue = new ConcurrentLinkedQueue<>();
    }
    @Override
    protected Queue doInBackground(Void... strings) {

        if (scanType == SCAN_FILES){
            getFiles(Environment.getExternalStorageDirectory());
        }
        if (scanType == SCAN_APPS){
            getInstalledApps();
        }

        return queue;
    }

    @Override
    protected void onPostExecute(Queue queue) {
        super.onPostExecute(queue);
    }

    public void getFiles(File root) {
        // listFiles returns null for an unreadable directory; the loop then throws
        // NullPointerException, caught at the end, so that directory is skipped without notice.
        File[] files = root.listFiles();
        try {
            for (File singleFile : files) {
                if (singleFile.isDirectory()) {
                    // Recursion is depth-first, adding one stack frame per directory level.
                    getFiles(singleFile);
                } else {
                    //Image, audio and video files are skipped
                    String mime = Utils.getMimeType(context, Uri.fromFile(singleFile));
                    try {
                        // A null MIME type makes contains throw; the inner catch prints it and the
                        // file is not queued. Any type containing image, audio or video, such as
                        // image/png, is left out.
                        if (!mime.contains("image") &&
                                !mime.contains("audio") &&
                                !mime.contains("video")) {
                            queue.add(singleFile.getAbsolutePath());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (NullPointerException ignore){
        }
    }
    //Queues installed apps that are not yet recorded as clean
    public  void getInstalledApps() {

        Log.i("avscan", "==============================");
        Log.i("avscan", "GETTING INSTALLED APPS");
        Log.i("avscan", "==============================");
        PackageManager pacManager = context.getPackageManager();
        List<PackageInfo> appInfo = pacManager.getInstalledPackages(0);
        for (int i = 0; i < appInfo.size(); i++){
            PackageInfo packageInfo = appInfo.get(i);

            //if it is NOT system app add it to list
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //adding public source directory to the queue.
                List<ApkHashes> hashes = null;
                try {
                    // Both the lookup and the queued entry use the bare source dir with no package
                    // name prefix; a package that vanished makes getSourceDir throw and it is
                    // skipped.
                    hashes = ApkHashes.find(ApkHashes.class, "path = ? and infected = ?", getSourceDir(context, packageInfo.packageName), "0");
                    if (hashes.size()>0){
                        continue;
                    }
                    try {
                        queue.add(getSourceDir(context, packageInfo.packageName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public String getSourceDir(Context context, String packageName) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
        return applicationInfo.sourceDir;
    }
}
