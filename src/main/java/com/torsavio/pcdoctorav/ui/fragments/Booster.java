/*
 * Shows the booster page and turns taps on its two cards into activity launches. onCreateView
 * inflates the layout, keeps both cards in fields and registers this fragment as their click
 * listener. onClick then compares the tapped view by identity and starts the matching activity
 * with a shared-element transition, so the cards must be bound before any click can arrive.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.ui.activities.BatterySaver;
import com.torsavio.pcdoctorav.ui.activities.RunningApps;

public class Booster extends Fragment implements View.OnClickListener
{
    private View rootView;
    RelativeLayout relTransitionBatterySaver,relTransitionRunningApps;

    /**
     * Builds the fragment with the section number stored in its arguments bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static Booster newInstance(int sectionNumber) {
        Booster fragment = new Booster();
        Bundle args = new Bundle();
        args.putInt("", sectionNumber);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_booster,container,false);
        relTransitionBatterySaver = rootView.findViewById(R.id.relTransitionBatterySaver);
        relTransitionBatterySaver.setOnClickListener(this);
        relTransitionRunningApps = rootView.findViewById(R.id.relTransitionRunningApps);
        relTransitionRunningApps.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        if(v==relTransitionRunningApps)
        {
            // The tapped card is passed as the shared element together with its own transition
            // name, so the started activity can animate a view with the same name out of the
            // card's position.
            startActivity(new Intent(getActivity(), RunningApps.class),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),relTransitionRunningApps,
                            ViewCompat.getTransitionName(relTransitionRunningApps)).toBundle());
        }
        else if(v==relTransitionBatterySaver)
        {
            startActivity(new Intent(getActivity(), BatterySaver.class),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),relTransitionBatterySaver,
                            ViewCompat.getTransitionName(relTransitionBatterySaver)).toBundle());
        }
    }
}
