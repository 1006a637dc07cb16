/*
 * Gathers the package names of every running process reported by ActivityManager, leaving out this
 * app and repeats, and shows them with a count. On Boost it asks the system to kill each package's
 * background processes and stores a BoostedTable row with the package and the time in
 * milliseconds. The packages list is shared: showRunningApps rebuilds it, and onClick walks it and
 * then rebuilds it to show what still runs.
 */
package com.torsavio.pcdoctorav.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.database_tables.BoostedTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running apps other than this one; Boost stops their background processes.
 */
public class RunningApps extends AppCompatActivity implements View.OnClickListener
{
    ActivityManager activityManager;
    TextView txtTotal;
    ListView list;
    Button btnBoost;
    List<String> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        txtTotal = findViewById(R.id.txtTotal);
        list = findViewById(R.id.list);
        btnBoost = findViewById(R.id.btnAction);
        btnBoost.setText("Boost");
        btnBoost.setOnClickListener(this);
        showRunningApps();
    }

    void showRunningApps() {
        packages.clear();
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            for (String packageName : process.pkgList) {
                // A process can carry several packages and a package can appear in several
                // processes; the contains check keeps each name once, in first-seen order.
                if (!packageName.equals(getPackageName()) && !packages.contains(packageName)) {
                    packages.add(packageName);
                }
            }
        }
        txtTotal.setText(packages.size() + " running apps");
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packages));
    }

    @Override
    public void onClick(View v) {
        for (String packageName : packages) {
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and leaves
            // foreground processes alone, so some apps may still be listed after the refresh.
            activityManager.killBackgroundProcesses(packageName);
            BoostedTable boosted = new BoostedTable();
            boosted.mPackage = packageName;
            boosted.mScanTime = String.valueOf(System.currentTimeMillis());
            boosted.save();
        }
        showRunningApps();
    }
}
