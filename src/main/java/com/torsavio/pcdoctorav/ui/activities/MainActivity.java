/*
 * Hosts the bottom navigation bar and shows one fragment at a time in the container, starting with
 * Home. Each menu selection builds a new fragment instance and replaces whatever the container
 * held, tagged with a fixed name.
 */
package com.torsavio.pcdoctorav.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.ui.fragments.CleanerBooster;
import com.torsavio.pcdoctorav.ui.fragments.Home;
import com.torsavio.pcdoctorav.ui.fragments.Ignored;
import com.torsavio.pcdoctorav.ui.fragments.Settings;
import com.torsavio.pcdoctorav.ui.fragments.Update;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((BottomNavigationView) findViewById(R.id.navigation)).setOnNavigationItemSelectedListener(this);
        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was showing, and adding Home here would replace it.
        if (savedInstanceState == null) {
            setF(new Home(), "Home");
        }
    }

    // shows the given fragment in place of the current one
    public void setF(Fragment fragment, String tag) {
        // The transaction is not added to the back stack, so Back leaves the activity rather than
        // returning to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navCleanerBooster:
                setF(new CleanerBooster(), "CleanerBooster");
                break;
            case R.id.navUpdate:
                setF(new Update(), "UpdateTable");
                break;
            case R.id.navIgnored:
                setF(new Ignored(), "Ignored");
                break;
            case R.id.navSettings:
                setF(new Settings(), "Settings");
                break;
            // Any id not matched above, including the Home item, shows Home.
            default:
                setF(new Home(), "Home");
        }
        // Returning true marks the tapped item as selected in the bar.
        return true;
    }
}
