/*
 * Scans files on external storage for threats. A background AsyncTask first walks the storage tree
 * with getFiles, queuing each path whose MIME type is not image, audio or video. It then loads the
 * Engine database and checks each queued file with scanFile. Progress and threat counts come back
 * through publishProgress, and each newly seen infected path is saved as an InfectionsTable row.
 * The volatile running flag, cleared by the stop button, ends both the scan loop and the dots
 * animation. When the task finishes, onPostExecute shows the final count and retags the button so
 * onClick opens the threats list or returns home.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.torsavio.pcdoctorav.av.engine.Engine;
import com.torsavio.pcdoctorav.database_tables.InfectionsTable;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;
import com.torsavio.pcdoctorav.ui.progress_bar.DotsProgressBar;
import com.torsavio.pcdoctorav.utils.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class ScanningFiles extends Fragment implements View.OnClickListener{

    TextView txtThreatsNumber, txtScanned;
    TextView txtThreats;
    Button btnStopScan;
    RelativeLayout relThreats;
    Handler handler;
    Runnable runnable;
    /**
     * Filled by getFiles and polled by the scan loop, both inside doInBackground. onViewCreated
     * replaces it with a fresh empty deque before the task starts.
     */
    Queue<String> queue = new ConcurrentLinkedDeque<>();
    File databaseFile;
    DotsProgressBar dpb;
    TextView txtProgress;
    /**
     * Number of files taken from the queue so far, used as the numerator of the percentage.
     */
    int counter;

    Engine engine;
    View v;
    int c = 0; //used for text view dots
    /**
     * Volatile because it is written on the UI thread in onClick and read by the background loop.
     */
    volatile boolean running = true; // false once the user stops the scan

    Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = getLayoutInflater().inflate(R.layout.fragment_scanning, container, false);

        btnStopScan = v.findViewById(R.id.btnStopScan);
        btnStopScan.setOnClickListener(this);
        btnStopScan.setTag("working");

        relThreats = v.findViewById(R.id.relThreats);
        relThreats.setOnClickListener(this);

        txtThreats = v.findViewById(R.id.txtThreats);

        txtScanned = v.findViewById(R.id.txtScanned);
        txtScanned.setVisibility(View.VISIBLE);

        txtThreatsNumber = v.findViewById(R.id.txtThreatsNumber);

        // Uses the same dot cycle as the apps scan, but stops rescheduling itself once running is
        // false. onPostExecute also removes any pending post.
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
                if(running)
                    handler.postDelayed(this, 1000);
            }
        };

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

        queue = new ConcurrentLinkedDeque<String>();

        /**
         * ASYNC TASK FOR SCANNING EXTERNAL STORAGE
         */

        new AsyncTask<Void, String, Void>()
        {
            // Counted on the background thread and read in onPostExecute, which AsyncTask runs
            // after doInBackground returns.
            int numberOfThreats = 0;
            @Override
            protected void onProgressUpdate(final String... values)
            {
                super.onProgressUpdate(values);

               try
               {
                   // If the fragment is detached, getActivity() returns null and the
                   // NullPointerException catch drops this update.
                   getActivity().runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                          try
                          {
                              // An empty values[0] fails to parse, and the catch leaves the bar
                              // unchanged.
                              dpb.setProgress(Integer.parseInt(values[0].replace("%", ""))); //set progress in percents
                          }
                          catch (NumberFormatException e)
                          {

                          }

                           if(!values[0].equals(""))
                               txtProgress.setText(values[0]); //set progress in percents
                           Log.i("scanlog", "INFECTED FILES " + values[1]);
                           if(!values[1].equals(""))
                               txtThreatsNumber.setText(values[1]);
                       }
                   });

               }
               catch (NullPointerException e)
               {

               }

            }

            @Override
            protected Void doInBackground(Void... voids)
            {
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

                 getFiles(Environment.getExternalStorageDirectory());
                // Taken after getFiles finishes the walk, so it is the fixed total used for every
                // percentage.
                int number_of_files_to_scan = queue.size();

                databaseFile = new File(context.getFilesDir() , "android.db");
                engine = Engine.getInstance();
                engine.initialize(databaseFile, context.getApplicationContext());

                if (engine.load()) //Load database first
                {
                    // Ends when every file has been checked or when the stop button clears
                    // running. onPostExecute runs in both cases.
                    while(running && !queue.isEmpty())
                    {
                        String filePath = queue.poll();
                        // Incremented before publishing. With 200 files the first update shows 1 *
                        // 100 / 200 = 0% and the last shows 200 * 100 / 200 = 100%, since integer
                        // division truncates.
                        counter++;
                        try
                        {
                            publishProgress("" + Math.round(counter * 100 / number_of_files_to_scan) + "%", "");
                        }
                        catch (ArithmeticException e)
                        {

                        }

                        // A non-null result is the name of the detected infection, and null means
                        // the file counts as clean.
                        String infectionName = engine.scanFile(new File(filePath));

                        if(infectionName != null)
                        {
                            numberOfThreats++;

                            publishProgress("", String.valueOf(numberOfThreats));
                            //store data in database
                            List<InfectionsTable> results = InfectionsTable.find(InfectionsTable.class, "packa = ?", filePath);
                            // A row is written only when no row already has this path in packa, so
                            // rescanning the same file adds no duplicate row, though the file
                            // still counts toward numberOfThreats.
                            if(results.size() == 0)
                            {
                                InfectionsTable infection = new InfectionsTable();
                                // The date is stored as day-month-year text, using the format
                                // built at the start of this method.
                                infection.date = dateFormat.format(new Date(System.currentTimeMillis()));
                                infection.infection = infectionName;
                                infection.packa = filePath;
                                infection.type = 1;
                                infection.ignored = "false";

                                infection.save();
                            }
                        }

                    }


                }
                else
                {
                    // Without a loadable database nothing is scanned and the user is sent to the
                    // Update screen. onPostExecute still marks the scan done with zero threats.
                    try
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(context, "You have to download database first", Toast.LENGTH_SHORT).show();
                                ((MainActivity) context).setF(new Update(), "UpdateTable");
                            }
                        });
                    }
                    catch (NullPointerException e)
                    {

                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                // Stops the dots so the "Scanned" text is not overwritten.
                handler.removeCallbacks(runnable);
                txtScanned.setText("Scanned");
                txtScanned.setVisibility(View.VISIBLE);

                txtThreats.setText("View threats list");
                txtThreatsNumber.setText("" + numberOfThreats);

                if(numberOfThreats > 0)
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    @Override
    public void onClick(View v) {

        if(v == btnStopScan && btnStopScan.getTag().toString().equals("working"))
        {
            // Cleared before navigating so the background loop and the dots stop. The loop checks
            // the flag only between files, so the file being scanned finishes first.
            running = false;
            ((MainActivity) getActivity()).setF(new Home(), "Home");
            Toast.makeText(context, "ScanningApps stopped!", Toast.LENGTH_SHORT).show();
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

    /**
     * Depth-first walk that adds each file's absolute path to queue unless its MIME type contains
     * image, audio or video. listFiles returns null for a non-directory or an unreadable
     * directory, and the outer catch then skips that directory.
     */
    public void getFiles(File file)
    {
        File[] list = file.listFiles();

        try
        {
            for (File f : list)
            {
                if (f.isDirectory()){
                    getFiles(f);
                }
                else
                {
                    String mimeType = Utils.getMimeType(context, Uri.fromFile(f));

                    try
                    {
                        Log.i("scanlog", "MIME TYPE: " + mimeType);
                    }
                    catch (Exception e)
                    {

                    }


                    // A null MIME type makes contains throw below. The catch logs the error and
                    // the file is left out of the queue.
                    try
                    {


                        if(!mimeType.contains("image") && !(mimeType.contains("audio")) && !(mimeType.contains("video")))
                        {
                            try
                            {
                                Log.i("scanlog", "INCLUDED: " + f.getAbsolutePath());
                                Log.i("scanlog", "INCLUDED: " + mimeType);
                            }
                            catch (Exception e)
                            {

                            }

                            queue.add(f.getAbsolutePath());
                        }
                        else
                        {
                            try
                            {

                                Log.i("scanlog", "CONTAINS: " + f.getAbsolutePath());
                                Log.i("scanlog", "CONTAINS: " + mimeType);
                            }
                            catch (Exception e)
                            {

                            }

                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        Log.i("scanlog", "EXCEPTION : " +e.getMessage());
                    }

                }
            }
        }
        catch (NullPointerException e){

        }

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // onAttach runs before onCreateView, so context is already set when onViewCreated starts
        // the background task.
        this.context = context;
    }
}
