/*
 * Shows when the signature database was last updated and runs an update on request. The
 * last-update text comes from the final row of UpdateTable, read as a millisecond timestamp. A
 * button click creates a DatabaseUpdate, registers this fragment as its listener and starts it,
 * with the progress bar shown as indeterminate. The listener callbacks then drive the UI: the bar
 * becomes determinate once the size is known, takes progress values, and is forced to 100 on
 * completion. Each view change is posted to the main thread, so the views are only touched there
 * whichever thread calls back.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.av.business.database_updating.DatabaseUpdate;
import com.torsavio.pcdoctorav.av.business.database_updating.iUpdateListener;
import com.torsavio.pcdoctorav.database_tables.UpdateTable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Update extends Fragment implements View.OnClickListener, iUpdateListener{

    ImageView back1;
    Context context;
    DatabaseUpdate databaseUpdate;
    TextView txtAboutUpdate,info;
    View v;
    Button btnUpdate;
    ProgressBar pb;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_update,container,false);
        txtAboutUpdate= v.findViewById(R.id.txtAboutUpdate);
        // An empty table means no update has run yet, so the date lookup below is skipped.
        if(UpdateTable.listAll(UpdateTable.class).size()==0){
            txtAboutUpdate.setText("No update performed");
        }
        else {
            SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            // Uses the last element of listAll as the most recent update and formats its date as
            // day-month-year with 24-hour time.
            txtAboutUpdate.setText("Last update: \n" +dateformat.format(new Date(UpdateTable.listAll(UpdateTable.class).get(UpdateTable.listAll(UpdateTable.class).size()-1).date)));
        }
        back1=v.findViewById(R.id.back5);
        pb=v.findViewById(R.id.pb);
        btnUpdate= v.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        info= v.findViewById(R.id.info);
        return v;
    }

    @Override
    public void onClick(View view) {
        if(view==btnUpdate){
            // A fresh DatabaseUpdate is built on every click. The listener is set before goFtp so
            // the fragment is registered before the update starts.
            databaseUpdate = new DatabaseUpdate(getActivity());
            databaseUpdate.setListener(this);
            databaseUpdate.goFtp();
            // The bar stays indeterminate until onCalculationSizeCompleted switches it to showing
            // real progress.
            pb.setIndeterminate(true);
            pb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStarted() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
            info.setText("CONNECTING TO SERVER");
        }
    });

    }

    @Override
    public void onCalculationSizeCompleted() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pb.setIndeterminate(false);
            }

        });


    }

    @Override
    public void onNoAvailableUpdate() {
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
               public void run() {
                     // A NullPointerException from showing the toast or setting the text is caught
                     // and ignored, so the callback simply ends.
                     try {
                         Toast.makeText(getActivity(),"Your database is up to date",Toast.LENGTH_SHORT).show();
                         info.setText("APP IS UPDATED");
                    }
                    catch (NullPointerException e){


                    }

                }
             });

    }

    @Override
    public void onUpdate(final int progress) {
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pb.setProgress(progress);
                }
            });

    }

    @Override
    public void onCompleted(final boolean isUpdated) {
        // The UI part runs only while the fragment is attached to an activity. It sets the bar to
        // 100 and the finished text whether or not isUpdated is true.
        if(getActivity()!=null) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb.setProgress(100);
                info.setText("UPDATE FINISHED");
                SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                try {
                    txtAboutUpdate.setText("Last update: \n" + dateformat.format(new Date(UpdateTable.listAll(UpdateTable.class).get(UpdateTable.listAll(UpdateTable.class).size()-1).date)));
                }
                catch (IndexOutOfBoundsException e){

                }

             }
        });
    }
        // The success toast is shown only when isUpdated is true. It is not posted to the UI
        // thread, and a NullPointerException from it is caught and ignored.
        if(isUpdated){
            try {
                Toast.makeText(getActivity(),"Database successfully updated",Toast.LENGTH_SHORT).show();
            }
            catch (NullPointerException e){

            }
        }

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }
}
