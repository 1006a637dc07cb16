/*
 * Background service that runs one app scan per start request when none is in progress.
 * onStartCommand prepares the engine, then has CollectPackages write the package list; its
 * onCollectionDone callback reads the list into a queue, loads the engine and starts a Scanner
 * thread. stopScanner interrupts the last started scanner from anywhere through a static
 * reference.
 */
package com.torsavio.pcdoctorav.av.business.antivirus_scanning;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.torsavio.pcdoctorav.av.CollectPackages;
import com.torsavio.pcdoctorav.av.engine.Engine;
import com.torsavio.pcdoctorav.av.engine.iCollectingPackagesListener;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class ScannerService extends Service implements iCollectingPackagesListener{

    Engine engine;
    File databaseFile;
    Queue<String> queue = new ConcurrentLinkedDeque<>();
    List<String> appsList;
    static Scanner scanner;
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        databaseFile = new File(getFilesDir(), "android.db");
        engine = Engine.getInstance();
        // Runs on every start command, even when a scan is already in progress.
        engine.initialize(databaseFile, getApplicationContext());

        // Created on the thread running onStartCommand, so messages are handled on its looper; it
        // only logs them.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i("avscan", "HANDLE THIS MESSAGE ");
            }
        };
        if (Scanner.running){
            Log.i("avscan", "SCANNER RUNNING");


        } else {
            Log.i("avscan", "SCANNER NOT RUNNING");
            CollectPackages collectPackages = new CollectPackages(getApplicationContext(),this);
            collectPackages.writePackagesToFile();

        }


        // The system will not recreate the service after killing it, so an interrupted scan is not
        // resumed automatically.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCollectionDone() {
        CollectPackages collectPackages = new CollectPackages(this,this);
        appsList = collectPackages.getPackagesFromFile();
        queue = new ConcurrentLinkedDeque<String>(appsList);


      // If the engine fails to load, no scanner starts and nothing is reported.
      if (engine.load()) {
          scanner = new Scanner(engine, queue, handler);
          if (!scanner.isAlive()) {
              scanner.start();
              Log.i("avscan", "SCANNER NOT ALIVE");
          } else {
              Log.i("avscan", "SCANNER ALIVE");
          }
      }


    }

    public static void stopScanner(){
        if (scanner != null){
            Log.i("avscan", "SCANNER STOP CALLED");
            scanner.interrupt();
        }
    }
}
