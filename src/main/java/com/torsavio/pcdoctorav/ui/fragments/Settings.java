/*
 * Lets the user toggle two preferences and reach the About and rating pages. The switches are
 * loaded from Prefs under the keys "notifications" and "periodic scan", defaulting to false when a
 * key is unset. Every change is written back at once in onCheckedChanged, so the apply button only
 * confirms with a toast. The rate row opens the app's store page and falls back to the web page
 * when no app handles the market link.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.pixplicity.easyprefs.library.Prefs;
import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.ui.activities.About;

public class Settings extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    View v;
    ImageView back1;
    Button btnApplySettings;
    Switch switchNotifications, switchPeriodicScan;
    RelativeLayout relAbout, relRate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings, container, false);


        back1 = v.findViewById(R.id.back5);


        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnApplySettings = v.findViewById(R.id.btnApplySettings);
        btnApplySettings.setOnClickListener(this);

        relAbout = v.findViewById(R.id.relAbout);
        relAbout.setOnClickListener(this);

        relRate = v.findViewById(R.id.relRate);
        relRate.setOnClickListener(this);

        switchNotifications = v.findViewById(R.id.switch1);
        switchPeriodicScan = v.findViewById(R.id.switch2);

        // The values are set before the listeners are attached, so restoring them does not trigger
        // a write back to Prefs.
        switchNotifications.setChecked(Prefs.getBoolean("notifications", false));
        switchPeriodicScan.setChecked(Prefs.getBoolean("periodic scan", false));

        switchNotifications.setOnCheckedChangeListener(this);
        switchPeriodicScan.setOnCheckedChangeListener(this);


    }


    public static final int MULTIPLE_PERMISSIONS = 10;

    @Override
    public void onClick(View v) {
        if(v == btnApplySettings){

            Toast.makeText(getActivity(), "Your settings are saved now!", Toast.LENGTH_SHORT).show();
        }
        if(v == relAbout)
        {
            startActivity(new Intent(getActivity(), About.class));
        }
        if(v == relRate)
        {
            // ActivityNotFoundException means nothing on the device handles the market scheme, so
            // the https page is opened instead.
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torsavio.pcdoctorav"));
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.torsavio.pcdoctorav")));
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // These keys must match the ones read in onViewCreated, or the switch would not show the
        // saved value.
        if(buttonView == switchNotifications)
        {
            Prefs.putBoolean("notifications", isChecked);
        }
        if(buttonView == switchPeriodicScan)
        {
            Prefs.putBoolean("periodic scan", isChecked);
        }
    }
}
