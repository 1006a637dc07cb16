/*
 * On screen on and screen off broadcasts, turns Wi-Fi and Bluetooth on or off. Each radio is
 * switched only if its flag in the easyprefs store is true, and both flags default to false.
 */
package com.torsavio.pcdoctorav.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;

public class ScreenOnOffReceiver extends BroadcastReceiver {

    WifiManager wifiManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("screen_receiver", "RECEIVER RECEIVED");

        wifiManager = (WifiManager)context.getSystemService(context.WIFI_SERVICE);
        // Wi-Fi follows the screen: on when the screen turns on, off when it turns off. Other
        // actions leave it unchanged.
        if(Prefs.getBoolean("turn off wifi", false)) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                wifiManager.setWifiEnabled(true);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                wifiManager.setWifiEnabled(false);
            }
        }

        if(Prefs.getBoolean("turn off bluetooth", false)) {
            // getDefaultAdapter returns null on devices without Bluetooth, so both branches check
            // for null.
            final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                mBluetoothAdapter.enable();
            } else if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
        }
    }
}
