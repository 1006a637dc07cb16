/*
 * Shows the cleaner page and turns taps on its two cards into activity launches, one for junk
 * files and one for battery saving. onCreateView inflates the layout, keeps both cards in fields
 * and makes this fragment their click listener. onClick matches the tapped view by identity and
 * starts the chosen activity with a shared-element transition from that card.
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
import com.torsavio.pcdoctorav.ui.activities.JunkFiles;

public class Cleaner extends Fragment implements View.OnClickListener
{
    private View rootView;
    RelativeLayout relTransitionBatterySaver,relTransitionSystemJunk;

    /**
     * Builds the fragment with the section number stored in its arguments bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static Cleaner newInstance(int sectionNumber) {
        Cleaner fragment = new Cleaner();
        Bundle args = new Bundle();
        args.putInt("", sectionNumber);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cleaner,container,false);
        relTransitionBatterySaver = rootView.findViewById(R.id.relTransitionBatterySaver);
        relTransitionBatterySaver.setOnClickListener(this);
        relTransitionSystemJunk = rootView.findViewById(R.id.relTransitionSystemJunk);
        relTransitionSystemJunk.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        // Each branch hands the tapped card and its transition name to the scene transition, so
        // the target activity can animate a view with that name from the card's position.
        if(v==relTransitionSystemJunk)
        {
            startActivity(new Intent(getActivity(), JunkFiles.class),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),relTransitionSystemJunk,
                            ViewCompat.getTransitionName(relTransitionSystemJunk)).toBundle());
        }
        else if(v==relTransitionBatterySaver)
        {
           startActivity(new Intent(getActivity(), BatterySaver.class),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),relTransitionBatterySaver,
                            ViewCompat.getTransitionName(relTransitionBatterySaver)).toBundle());
        }
    }
}
