/*
 * Shows the about screen and writes the installed package's versionName into its version label.
 */
package com.torsavio.pcdoctorav.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.torsavio.pcdoctorav.R;

public class About extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // If the app's own package lookup throws NameNotFoundException, the label keeps whatever
        // text the layout gave it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txtVersion)).setText("Version " + version);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }
}
