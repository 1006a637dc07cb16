/*
 * Builds the home screen, which shows whether stored threats still apply and offers the scan
 * buttons. onCreateView loads the non-ignored infection records, keeps only those whose file or
 * installed package still exists, and switches the status text and threat card on that count.
 * onViewCreated runs the button animations with this fragment as listener, and onAnimationEnded
 * fills in the button labels. Clicks hand a new screen to the hosting MainActivity, which must be
 * that activity type.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.animations.Animations;
import com.torsavio.pcdoctorav.animations.iAnimationListener;
import com.torsavio.pcdoctorav.database_tables.InfectionsTable;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Home extends Fragment implements View.OnClickListener,iAnimationListener
{
    View  v;
    Button btnScanFiles,btnScanApps;
    RelativeLayout relThreats,relOk;
    TextView txtSafe,txtThreats;
    public static final int MULTIPLE_PERMISSIONS = 10;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_home,container,false);
        btnScanApps = v.findViewById(R.id.btnScanApps);
        btnScanApps.setOnClickListener(this);

        btnScanFiles= v.findViewById(R.id.btnScanFiles);
        btnScanFiles.setOnClickListener(this);

        relOk = v.findViewById(R.id.relOk);
        relThreats = v.findViewById(R.id.relThreats);


        // Only records whose ignored column holds the text "false" are loaded, so ignored threats
        // never count toward the home status.
        String[] args = new String[]{"false"};
        List<InfectionsTable> infectionsTables = InfectionsTable.find(InfectionsTable.class, "ignored = ?", args);

        List<InfectionsTable> infectionsTablesValid = new ArrayList<>();
        for (InfectionsTable infectionsTable1 : infectionsTables )
        {
            Log.i("nebojsa", "THREAT FILE "+infectionsTable1.packa+" "+infectionsTable1.type);
            // Any exception while checking one record skips that record, so it is left out of the
            // valid list and the threat count.
            try
            {
                // type 2: installed app, type 1: file on storage
                if(infectionsTable1.type == 2)
                {
                    // For app records the stored value may carry extra fields after a semicolon;
                    // only the part before the first one is used as the package name, so
                    // "com.example.app;x" is checked as "com.example.app".
                    String packa = (infectionsTable1.packa.split(";"))[0];

                    if(isPackageExisted(packa))
                    {
                        infectionsTablesValid.add(infectionsTable1);
                        Log.i("nebojsa" , "THREAT PACKAGE EXISTS "+infectionsTable1.packa+" "+infectionsTable1.type);
                    }
                    else
                    {
                        Log.i("nebojsa", "THREAT PACKAGE DOESNT EXISTS "+infectionsTable1.packa+" "+infectionsTable1.type);
                    }
                }
                else if(infectionsTable1.type == 1)
                {
                    // File records are kept only while the path still exists, so a deleted file
                    // stops counting as a threat.
                    File testFile = new File(infectionsTable1.packa);
                    if(testFile.exists())
                    {
                        Log.i("nebojsa", "THREAT FILE EXISTS " + infectionsTable1.packa + " " + infectionsTable1.type);

                        infectionsTablesValid.add(infectionsTable1);
                    }
                    else
                    {
                        Log.i("nebojsa", "THREAT FILE DOESNT EXISTS " +infectionsTable1.packa+" "+infectionsTable1.type);
                    }
                }
            }
            catch (Exception e){}

        }
        Log.i("nebojsa", "THREATS LIST SIZE " + infectionsTablesValid.size());


        txtSafe = v.findViewById(R.id.txtSafe);
        // With, say, 3 valid records the warning text shows, the threat card becomes visible and
        // reads "3 threats revealed", and only then does it take clicks; with none the card is
        // hidden.
        if(infectionsTablesValid.size()>0)
        {
            txtSafe.setText(R.string.your_phone_may_be_dangerours);
            relThreats.setVisibility(View.VISIBLE);
            txtThreats = v.findViewById(R.id.txtThreats);

            txtThreats.setText(infectionsTablesValid.size()+" threats revealed");
            relThreats.setOnClickListener(this);
        }
        else
        {
            txtSafe.setText(R.string.your_phone_nis_safe);
            relThreats.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is passed as the animation listener, so onAnimationEnded runs when an
        // animation completes and sets the button texts.
        Animations.animateProperty(getActivity(),btnScanApps,this,200);
        AnimatorSet set4 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip);
        set4.setTarget(relOk);
        Animations.animateProperty(getActivity(),btnScanFiles,this,200);
        AnimatorSet set5 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip);
        set5.setTarget(relOk);
        set5.start();
        set5.start();
    }



    @Override
    public void onClick(View v)
    {
        if(v==btnScanApps)
        {
            ((MainActivity)getActivity()).setF(new ScanningApps(),"ScanningApps");
        }
        else if(v==btnScanFiles)
        {
            ((MainActivity)getActivity()).setF(new ScanningFiles(),"ScanningApps");
        }
        else if(v==relThreats)
        {
            ((MainActivity)getActivity()).setF(new Threats(),"ScanningApps");
        }
    }

    @Override
    public void onAnimationStarted() {

    }

    @Override
    public void onAnimationEnded() {
        // Labels are filled in here, after the animation, rather than when the buttons are
        // inflated.
        btnScanApps.setText("SCAN APPS");
        btnScanFiles.setText("SCAN FILES");
    }

    /**
     * Reports whether the package manager knows the package; a NameNotFoundException from the
     * lookup means it is not installed.
     */
    public boolean isPackageExisted(String targetPackage){
        PackageManager pm=getActivity().getPackageManager();
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
