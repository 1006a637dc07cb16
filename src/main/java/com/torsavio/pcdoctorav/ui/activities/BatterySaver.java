/*
 * Shows two switches bound to the boolean preferences "turn off wifi" and "turn off bluetooth",
 * both false until first set. onCreate loads the stored values into the switches before attaching
 * the listener. onCheckedChanged then writes each toggle straight back under the key of the switch
 * that fired.
 */
package com.torsavio.pcdoctorav.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pixplicity.easyprefs.library.Prefs;
import com.torsavio.pcdoctorav.R;

/**
 * Turns Wi-Fi and Bluetooth off while the screen is off; ScreenOnOffReceiver reads these values.
 */
public class BatterySaver extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
    Switch switchWifi, switchBluetooth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);

        switchWifi = findViewById(R.id.switchWifi);
        switchBluetooth = findViewById(R.id.switchBluetooth);

        switchWifi.setChecked(Prefs.getBoolean("turn off wifi", false));
        switchBluetooth.setChecked(Prefs.getBoolean("turn off bluetooth", false));

        // Listeners are attached after setChecked, so restoring the saved values does not write
        // them again.
        switchWifi.setOnCheckedChangeListener(this);
        switchBluetooth.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == switchWifi) {
            Prefs.putBoolean("turn off wifi", isChecked);
        }
        if (buttonView == switchBluetooth) {
            Prefs.putBoolean("turn off bluetooth", isChecked);
        }
    }
}
