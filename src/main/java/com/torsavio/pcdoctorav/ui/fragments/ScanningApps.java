/*
 * Drives the app-scanning screen. It starts the scanner service and a progress notification, then
 * updates the dot progress bar, percentage text, threat count and notification from MessageEvents
 * received while the fragment is started. A repeating runnable animates the "Scanning" text until
 * the scan-finished event or view destruction stops it. The stop button's tag records the scan
 * state and decides where a click leads. A static Handler also accepts progress messages.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.content.Intent;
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

import com.torsavio.pcdoctorav.MessageEvent;
import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.av.business.antivirus_scanning.ScannerService;
import com.torsavio.pcdoctorav.av.engine.iCollectingPackagesListener;
import com.torsavio.pcdoctorav.ui.NotificationHelper;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;
import com.torsavio.pcdoctorav.ui.progress_bar.DotsProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanningApps extends Fragment implements View.OnClickListener,iCollectingPackagesListener {
    public static Handler mHandler;
    View v;
    DotsProgressBar dpb;
    Button btnStopScan;
    TextView txtProgress, txtThreats, txtThreatsNumber , txtScanned;
    NotificationHelper nh;
    RelativeLayout relThreats;
    Runnable runnable;
    int c = 0;

    Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_scanning, container, false);
        btnStopScan = v.findViewById(R.id.btnStopScan);
        btnStopScan.setOnClickListener(this);
        // The tag moves from "working" to "threats" or "done" when the finish event arrives, and
        // onClick picks its action from it.
        btnStopScan.setTag("working");

        txtThreats = v.findViewById(R.id.txtThreats);
        txtThreatsNumber = v.findViewById(R.id.txtThreatsNumber);


        txtScanned = v.findViewById(R.id.txtScanned);
        txtScanned.setVisibility(View.VISIBLE);


        relThreats = v.findViewById(R.id.relThreats);
        relThreats.setOnClickListener(this);

        // cycles the trailing dots of "Scanning" once per second
        runnable = new Runnable() {
            public void run() {
                // The counter picks one, two or three dots: c=0 gives "Scanning.", c=1
                // "Scanning..", c=2 "Scanning...", and c=3 starts over; each run reschedules
                // itself one second later.
                if(c%3==0) txtScanned.setText("Scanning.");
                else if(c%3==1) txtScanned.setText("Scanning..");
                else if(c%3==2) txtScanned.setText("Scanning...");
                c++;
                handler.postDelayed(this, 1000);
            }
        };

        // The runnable reads the handler field only when it runs, so the handler has to be
        // assigned before the first post.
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
        // The service and the notification are set up here, before onStart registers for events,
        // so nh exists by the time the first progress event reaches onMessageEvent.
        Intent i = new Intent(getActivity(), ScannerService.class);
        getActivity().startService(i);
        nh = new NotificationHelper(getActivity());
        nh.createNotif();

        // Messages with what 0 carry a progress value whose text is parsed as an int and shown on
        // the bar, the label and the notification; other what values are ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("nebojsa", "HANDLE MESSAGE ");
                if (msg.what == 0) {
                    try {
                        dpb.setProgress(Math.round(Integer.parseInt(msg.obj.toString())));
                        txtProgress.setText(Math.round(Integer.parseInt(msg.obj.toString())) + "%");
                        nh.update(Math.round(Integer.parseInt(msg.obj.toString())));
                    } catch (ArithmeticException e) {
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v)
    {
        // While scanning, a click returns home and stops the scanner; after the scan it opens the
        // threat list if threats were found, otherwise goes home. A click on the threat card
        // always opens the threat list.
        if(v==btnStopScan && btnStopScan.getTag().toString().equals("working"))
        {
            ((MainActivity)getActivity()).setF(new Home(),"Home");
            ScannerService.stopScanner();
            Toast.makeText(getActivity(),"ScanningApps stopped!",Toast.LENGTH_SHORT).show();
        }else if(v==btnStopScan && btnStopScan.getTag().toString().equals("threats")){
            ((MainActivity)getActivity()).setF(new Threats(),"Home");
        }else if(v==btnStopScan && btnStopScan.getTag().toString().equals("done")){
            ((MainActivity)getActivity()).setF(new Home(),"Home");
        }
        else if(v==relThreats)
        {
            ((MainActivity)getActivity()).setF(new Threats(),"Home");
        }

    }


    // Called on the main thread when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // Type 0 carries the progress percentage as text and updates the bar, the label and the
        // notification together.
        if(event.type == 0)
        {
            dpb.setProgress(Math.round(Integer.parseInt(event.message)));
            txtProgress.setText(Math.round(Integer.parseInt(event.message)) + "%");
            nh.update(Math.round(Integer.parseInt(event.message)));
        }
        else if(event.type == 1)
        {
            // Type 1 carries the running threat count and makes the threat text and number
            // visible.
            txtThreats.setText("View threats list");
            txtThreats.setVisibility(View.VISIBLE);
            txtThreatsNumber.setVisibility(View.VISIBLE);
            txtThreatsNumber.setText("" + Integer.parseInt(event.message));
        }
        else if(event.type ==2)
        {
            // Type 2 marks the end of the scan, so the dot animation stops here and the final
            // count decides the button: 0 gives "Scan done" with tag "done", and any higher count
            // such as 4 gives "Delete Threats" with tag "threats".
            handler.removeCallbacks(runnable);
            txtScanned.setText("Scanned");
            txtScanned.setVisibility(View.VISIBLE);
            txtThreats.setText("View threats list");
            txtThreatsNumber.setText("" + event.message);
            if (Integer.parseInt(event.message)> 0)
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the callback stops the self-rescheduling runnable from touching a destroyed
        // view.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while the fragment is
        // stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCollectionDone() {

    }
}
