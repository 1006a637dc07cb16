/*
 * Builds the list of installed apps to scan and stores it as lines in a cache file named packages.
 * writePackagesToFile queries the package manager on an RxJava io thread, drops a fixed set of
 * package names and any app already recorded clean, and writes one name;sourceDir line per
 * remaining app outside the system paths. It then closes the file and notifies the listener.
 * getPackagesFromFile reads those lines back, so it belongs after that notification. The writer
 * and file fields are shared between the write call and its stream callbacks.
 */
package com.torsavio.pcdoctorav.av;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torsavio.pcdoctorav.av.engine.iCollectingPackagesListener;
import com.torsavio.pcdoctorav.database_tables.ApkHashes;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CollectPackages {
    /**
     * Used for the package manager, the cache directory and the clean-record lookups.
     */
    Context context;
    // Notified when the package list has been written to the cache file.
    iCollectingPackagesListener listener;

    /**
     * Opened by writePackagesToFile and closed by the stream's completion or error callback.
     */
    BufferedWriter bw;
    File  file;

    public CollectPackages(Context context, iCollectingPackagesListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * The query runs only when subscribed, on the subscriber's scheduler, and returns every
     * installed package with no extra flags.
     */
    public Observable<List<PackageInfo>> getUserObservableCallable() {
        return Observable.fromCallable(new Callable<List<PackageInfo>>() {
            @Override
            public List<PackageInfo> call() throws Exception {
               return context.getPackageManager().getInstalledPackages(0);
            }
        });
    }

    /**
     * Throws NameNotFoundException from the package manager when the package is no longer
     * installed, for example one removed during collection.
     */
    public String getSourceDir(Context context, String packageName) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
        return applicationInfo.sourceDir;
    }


    public void writePackagesToFile(){
        // FileWriter truncates any earlier list, so each collection starts from an empty file.
        file = new File(context.getCacheDir(), "packages");
        try {
            bw = new BufferedWriter(new FileWriter(file), 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Turns the single list into a stream of individual packages; the io scheduler is applied
        // first, and since nothing switches threads later, the query and every callback below run
        // on an io thread.
        Observable<PackageInfo> appObservable = getUserObservableCallable()
                .flatMap(new Function<List<PackageInfo>, Observable<PackageInfo>>() {
                    @Override
                    public Observable<PackageInfo> apply(List<PackageInfo> packageInfos) throws Exception {
                        return Observable.fromIterable(packageInfos);
                    }
                })
                .subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread());

       appObservable
               //These well-known apps are skipped.
                .filter(new Predicate<PackageInfo>() {
                    @Override
                    public boolean test(PackageInfo packageInfo) throws Exception {
                        // Returning false drops the package from the stream; names are matched
                        // exactly, so packages with other names pass through.
                        if (packageInfo.packageName.equals("com.facebook.katana") ||
                                packageInfo.packageName.equals("com.google.android.play.games") ||
                                packageInfo.packageName.equals("com.facebook.orca") ||
                                packageInfo.packageName.equals("com.whatsapp") ||
                                packageInfo.packageName.equals("com.google.android.apps.maps") ||
                                packageInfo.packageName.equals("com.google.android.youtube") ||
                                packageInfo.packageName.equals("com.google.android.gm") ||
                                packageInfo.packageName.equals("com.instagram.android") ||
                                packageInfo.packageName.equals("com.google.android.talk") ||
                                packageInfo.packageName.equals("com.viber.voip") ||
                                packageInfo.packageName.equals("com.google.android.apps.docs")||
                                packageInfo.packageName.equals("com.twitter.android") ||
                                packageInfo.packageName.equals("jp.naver.line.android") ||
                                packageInfo.packageName.equals("com.snapchat.android") ||
                                packageInfo.packageName.equals("com.google.android.calendar") ||
                                packageInfo.packageName.equals("com.skype.raider")||
                                packageInfo.packageName.equals("com.android.chrome") ||
                                packageInfo.packageName.equals("com.UCMobile.intl") ||
                                packageInfo.packageName.equals("com.tencent.mm")){
                            return false;
                        }
                        return true;
                    }
                })
                .filter(new Predicate<PackageInfo>() {
                    @Override
                    public boolean test(PackageInfo packageInfo) throws Exception {
                        // Skips apps the Scanner has already saved as clean, matching its path
                        // format of package name, semicolon, source dir; if getSourceDir throws
                        // here, the stream ends through onError and the listener is never told.
                        List<ApkHashes> hashes = ApkHashes.find(ApkHashes.class, "path = ? and infected = ?", packageInfo.packageName + ";" + getSourceDir(context, packageInfo.packageName),"0");
                        if (hashes.size()>0){
                            return false;
                        }
                        return true;
                    }
                })
                    .subscribe(new Observer<PackageInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(PackageInfo packageInfo) {


                            try {
                                // Source dirs under /system/ or /data/app/com.google.android. are
                                // not written; a line that is written looks like
                                // com.example.app;/data/app/com.example.app-1/base.apk.
                                if (!getSourceDir(context.getApplicationContext(), packageInfo.packageName).startsWith("/system/") &&
                                        !getSourceDir(context.getApplicationContext(), packageInfo.packageName).startsWith("/data/app/com.google.android.")) {
                                    bw.write(packageInfo.packageName + ";" + getSourceDir(context.getApplicationContext(), packageInfo.packageName));
                                    bw.newLine();
                                }
                            } catch (Exception e) {
                                // A package that vanishes mid-stream only loses its own line; the
                                // stream continues.
                                e.printStackTrace();
                            }



                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // Closing flushes what was written, but no completion is reported,
                                // so no scan starts from a partial list.
                                bw.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                            try {
                                // Closed before the listener runs so the buffered lines reach the
                                // file before the listener reads it back.
                                bw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (listener!=null){
                                listener.onCollectionDone();
                            }
                        }
                    });
    }
    //Returns the list of packages written to the file by the method above
    public List<String> getPackagesFromFile(){
        // A missing file yields an empty list rather than an error; each line is returned
        // unchanged, in file order.
        List<String> strings = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(new File(context.getCacheDir(), "packages")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (br == null) {
            return strings;
        }


        String line = null;
        try {
            try {
                line = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }

            while (line != null) {
                    strings.add(line);
                    try {
                        line = br.readLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        } finally {
            try {
                // Closed in finally so the reader is released even if adding a line throws.
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return strings;
    }

    public Context getContext() {
        return context;
    }
}
