/*
 * Worker thread that drains a queue of name;path entries through the engine and records each
 * verdict. For every item it posts a progress percentage on the EventBus, scans the file after the
 * semicolon, and saves an ApkHashes row marked clean or infected; for infections it also adds an
 * InfectionsTable row and posts the running count. A final event carries the total, and the static
 * running flag tells other code whether a scan is underway.
 */
package com.torsavio.pcdoctorav.av.business.antivirus_scanning;

import android.os.Handler;
import android.util.Log;

import com.torsavio.pcdoctorav.MessageEvent;
import com.torsavio.pcdoctorav.av.engine.Engine;
import com.torsavio.pcdoctorav.database_tables.ApkHashes;
import com.torsavio.pcdoctorav.database_tables.InfectionsTable;
import com.torsavio.pcdoctorav.utils.MD5;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

public class Scanner extends Thread {
    Engine engine;
    Queue<String> queue;
    String infectionName;
    int counter=0;
    int prog;
    int numberOfPackagesToScan;
    int numberOfInfections;
    DateFormat df;
    File file;
    Handler h;
    ApkHashes apkHashes;
    /**
     * Static, so it is shared by all instances; set in run and cleared when run exits or interrupt
     * is called.
     */
    public static boolean running = false;

    public Scanner(Engine engine, Queue queue, Handler h){
        this.engine = engine;
        this.queue = queue;
        this.infectionName = null;
        this.h = h;
        df = new SimpleDateFormat("dd-MM-yyyy");
    }

    @Override
    public void run() {
        running = true;
        try {
        // The total is captured once, so progress is measured against the initial queue size.
        numberOfPackagesToScan = queue.size();
        if (numberOfPackagesToScan==0){
            EventBus.getDefault().post(new MessageEvent(2, "0"));
            return;
        }

        do {
            // Interruption is checked only between items, so a file already being scanned is
            // finished first.
            if (this.isInterrupted()){
                break;
            }
            counter++;
            try {
                // With 4 items the posted values are 25, 50, 75 and 100, each sent before its item
                // is scanned.
                prog = (counter * 100) / numberOfPackagesToScan;
            } catch (ArithmeticException ignore){
            }
            EventBus.getDefault().post(new MessageEvent(0, prog + ""));

            String item = queue.poll();
            file = null;
            infectionName = null;

            try {
                Log.i("avscan", "PATH ======== " + item.split(";")[1]);
            } catch (NullPointerException e){
                Log.i("avscan", "PATH WITH EXCEPTION ======== " + item);
            }
            try {
                // For com.example.app;/data/app/x.apk the scanned file is /data/app/x.apk; a null
                // item leaves file null.
                file = new File(item.split(";")[1]);
            } catch (NullPointerException e){
                Log.i("avscan", "PATH WITH EXCEPTION ======== " + item +" " + e.getMessage());
            }
            try {
                infectionName = engine.scanFile(file);
            }catch (NullPointerException ignore){}

            // No infection name, including when the engine threw NullPointerException, counts as
            // clean.
            if (infectionName == null){
                apkHashes = new ApkHashes();
                if (file != null) {
                    apkHashes.hash = MD5.calculateMD5(file);
                }
                apkHashes.infected = "0";
                // The full queued string is stored as path, the format CollectPackages matches to
                // skip this app next time.
                apkHashes.path = item;
                apkHashes.save();
            } else {

                apkHashes = new ApkHashes();
                if (file != null){
                    apkHashes.hash = MD5.calculateMD5(file);
                }
                apkHashes.infected = "1";
                apkHashes.path = item;
                apkHashes.save();
                List<InfectionsTable> infections = InfectionsTable.find(InfectionsTable.class, "packa = ?", item);
                // An infection row is added only once per entry, but the count below grows on
                // every detection.
                if (infections.size() == 0) {
                    InfectionsTable infectionsTable = new InfectionsTable();
                    Date date= new Date(System.currentTimeMillis());
                    infectionsTable.date = df.format(date);
                    infectionsTable.infection = infectionName;
                    infectionsTable.packa = item;
                    infectionsTable.type = 2;
                    infectionsTable.ignored = "false";
                    infectionsTable.save();
                }
                numberOfInfections++;
                EventBus.getDefault().post(new MessageEvent(1, numberOfInfections+""));

            }
        } while (queue.size()>0);
        EventBus.getDefault().post(new MessageEvent(2, numberOfInfections+""));
        } finally {
            running = false;
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // Cleared at once so a new start request can begin collection before this thread reaches
        // its next check.
        running = false;
    }
}
