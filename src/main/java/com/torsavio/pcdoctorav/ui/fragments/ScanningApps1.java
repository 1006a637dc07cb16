/*
 * Shows a scan of the installed apps. onViewCreated asks CollectPackages to write the package list
 * to a file, and CollectPackages reports back through onCollectionDone. That method reads the list
 * back, queues it and, once the Engine loads its database file, hands the queue and mHandler to a
 * Scanner. The scanner reports through mHandler messages that update the percentage, the threat
 * count and, at the end, the button. A repeating runnable animates the "Scanning" dots until the
 * end message or view destruction removes it. The button's string tag ("working", "threats",
 * "done") selects what onClick does.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.av.CollectPackages;
import com.torsavio.pcdoctorav.av.business.antivirus_scanning.Scanner;
import com.torsavio.pcdoctorav.av.engine.Engine;
import com.torsavio.pcdoctorav.av.engine.iCollectingPackagesListener;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;
import com.torsavio.pcdoctorav.ui.progress_bar.DotsProgressBar;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Fragment that reads the apps installed on the phone and scans them
 */
public class ScanningApps1 extends Fragment implements View.OnClickListener , iCollectingPackagesListener{

    TextView txtThreatsNumber, txtScanned;
    TextView txtThreats;
    Button btnStopScan;
    RelativeLayout relThreats;
    Handler handler;

    Runnable runnable;

    int threatsNumber = 0;

    /**
     * Replaced in onCollectionDone by a deque filled with the package names, and that same
     * instance is handed to the Scanner.
     */
    Queue<String> queue = new ConcurrentLinkedDeque<>();
    List<String> appsList;
    DotsProgressBar dpb;
    TextView txtProgress;
    /**
     * Divisor for the percentage. It stays 0 until onCollectionDone sets it, and while it is 0 the
     * division throws and the progress update is skipped.
     */
    int numberOfPackagesToScan;
    File databaseFile;
    Engine engine;
    Handler mHandler; //handler for scanning
    Scanner scanner;



    View v;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_scanning, container, false);

        btnStopScan = v.findViewById(R.id.btnStopScan);
        btnStopScan.setOnClickListener(this);
        // The tag records the scan state that onClick checks. It stays "working" until the scan
        // end message changes it.
        btnStopScan.setTag("working");

        txtThreats = v.findViewById(R.id.txtThreats);

        txtThreatsNumber = v.findViewById(R.id.txtThreatsNumber);
        txtScanned = v.findViewById(R.id.txtScanned);
        txtScanned.setVisibility(View.VISIBLE);

        relThreats = v.findViewById(R.id.relThreats);
        relThreats.setOnClickListener(this);

        // Cycles the dots. c % 3 gives 0, 1, 2, 0, so ticks 0 to 3 show "Scanning.", "Scanning..",
        // "Scanning..." and "Scanning." again. It reposts itself every second until
        // removeCallbacks stops it.
        runnable = new Runnable() {
            @Override
            public void run() {
                if(c % 3 == 0)
                {
                    txtScanned.setText("Scanning.");
                }
                else if(c % 3 == 1)
                {
                    txtScanned.setText("Scanning..");
                }
                else if(c % 3 == 2)
                {
                    txtScanned.setText("Scanning...");
                }
                c++;
                handler.postDelayed(this, 1000);

            }
        };

        // Created on the UI thread, so the first post and each repost run the runnable there.
        handler = new Handler();
        handler.post(runnable);

        dpb = v.findViewById(R.id.dpb);
        dpb.setProgress(0);

        txtProgress = v.findViewById(R.id.progress);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);




        /**
         * Handler used for scanning packages
         */
        mHandler = new Handler()
        {
            // mHandler is built during onViewCreated with no looper argument, so the messages the
            // scanner sends are handled on the UI thread and may touch views directly.
            @Override
            public void handleMessage(Message msg) {

                if(msg.what == 0) //General update when any package is scanned
                {
                    try
                    {
                        // msg.obj holds the number of packages scanned so far, and integer
                        // division truncates: 3 of 8 gives 300 / 8 = 37. The catch covers a zero
                        // total and leaves the bar as it was.
                        dpb.setProgress(Math.round(Integer.parseInt(msg.obj.toString()) * 100 / numberOfPackagesToScan));
                        txtProgress.setText(Math.round(Integer.parseInt(msg.obj.toString()) * 100 / numberOfPackagesToScan) + "%");
                    }
                    catch (ArithmeticException e)
                    {

                    }
                }
                else if(msg.what == 1) //SCAN END, msg.arg1 > 0 means threats were found
                {
                    // Stops the dots animation so it cannot overwrite the final "Scanned" text.
                    handler.removeCallbacks(runnable);
                    txtScanned.setText("Scanned");
                    txtScanned.setVisibility(View.VISIBLE);

                    txtThreats.setText("View threats list");

                    // The new tag makes the next button press open the threats list or return home
                    // instead of stopping the scan.
                    if(msg.arg1 > 0)
                    {
                        btnStopScan.setText("Delete Threats");
                        btnStopScan.setTag("threats");

                    }
                    else
                    {
                        btnStopScan.setText("Scan done");
                        btnStopScan.setTag("done");
                    }
                }
                else if(msg.what == 2) //Threat found, msg.obj holds the current number of threats
                {
                    txtThreats.setText("View threats list");
                    txtThreats.setVisibility(View.VISIBLE);
                    txtThreatsNumber.setVisibility(View.VISIBLE);
                    txtThreatsNumber.setText("" + msg.obj);
                }
            }
        };

        /**
         * This method takes packages and writes them to file
         */
        CollectPackages collectPackages = new CollectPackages(getActivity().getApplicationContext(), this);
        // Results come back through onCollectionDone on this fragment, which is passed above as
        // the listener. Scanning starts only from there.
        collectPackages.writePackagesToFile();



     }

    @Override
    public void onClick(View v) {

        // Only the tag tells the button's three roles apart. "working" means a scan is in
        // progress, so pressing the button leaves for Home and interrupts the scanner.
        if(v == btnStopScan && btnStopScan.getTag().toString().equals("working"))
        {
            ((MainActivity) getActivity()).setF(new Home(), "Home");
            Toast.makeText(getActivity(), "ScanningApps stopped!", Toast.LENGTH_SHORT).show();
            // scanner stays null until onCollectionDone loads the engine, so a stop pressed before
            // then only navigates away.
            if(scanner != null)
            scanner.interrupt();
        }
        else if(v == btnStopScan && btnStopScan.getTag().toString().equals("threats"))
        {
            ((MainActivity) getActivity()).setF(new Threats(), "Home");
        }
        else if(v == btnStopScan && btnStopScan.getTag().toString().equals("done"))
        {
            ((MainActivity) getActivity()).setF(new Home(), "Home");
        }

        else if(v == relThreats)
        {
            ((MainActivity) getActivity()).setF(new Threats(), "Home");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending repost so the runnable stops touching views after they are
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    int c = 0; //used for text view dots

    /**
     * Called after packages are collected and written to file
     */
    @Override
    public void onCollectionDone() {
        Log.i("scanlog", "COLLECTION DONE");
        /**
         * Assigning list from file
         */
        CollectPackages collectPackages = new CollectPackages(getActivity(), this);

        // Reads back the list that writePackagesToFile stored, so the count and the queue reflect
        // that file's contents.
        appsList = collectPackages.getPackagesFromFile();

        Log.i("scanlog", "NUMBER OF PACKAGES " + appsList.size());

        for(String p : appsList)
        {
            Log.i("scanlog", "PACKAGE " + p);
        }

        // The scanner receives this deque, while appsList keeps the full list for the count below.
        queue  = new ConcurrentLinkedDeque<>(appsList); //convert list to deque


        numberOfPackagesToScan = appsList.size();


        // The engine's database is expected as android.db in the app's private files directory.
        // load() below reports whether it could be loaded.
        databaseFile = new File(getActivity().getFilesDir() , "android.db");

        engine = Engine.getInstance();
        engine.initialize(databaseFile, getActivity().getApplicationContext());

        if (engine.load()) //Load database first
        {

            Log.i("scanlog", "ENGINE LOADED");

            /**
             * Engine loaded => scan installed apps
             */
            scanner = new Scanner(engine, queue, mHandler);
            scanner.start();
        }
        else
        {
            Log.i("scanlog", "ENGINE NOT LOADED");
            // The toast and the navigation are posted to the UI thread, whichever thread delivered
            // this callback. Without a database the user is sent to the Update screen instead of
            // scanning.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "You have to download database first!", Toast.LENGTH_SHORT).show();
                    ((MainActivity) getActivity()).setF(new Update(), "UpdateTable");
                }
            });

        }

    }

}
