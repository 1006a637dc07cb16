/*
 * Hosts the cleaner and booster pages in a swipeable pager with a two-tab strip above it.
 * onCreateView only inflates the layout. onViewCreated wires the adapter and the tabs, and it
 * keeps the tabs and the pager in step in both directions: a swipe moves the tab highlight, and a
 * tap on a tab moves the pager. The nested adapter builds the page fragments on demand.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.animations.iAnimationListener;

public class CleanerBooster extends Fragment implements View.OnClickListener,iAnimationListener
{
    View  v;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.cleaner_booster,container,false);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager makes the pages children of this fragment, so they are
        // created, saved and destroyed along with it rather than with the activity.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        final ViewPager mViewPager = v.findViewById(R.id.viewPager);
        mViewPager.setAdapter(sectionsPagerAdapter);

        TabLayout tabLayout = v.findViewById(R.id.tab_layout);
        // The first color is used for unselected tab text and the second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(android.R.color.white), getResources().getColor(R.color.colorAccent));

        tabLayout.addTab(tabLayout.newTab().setText("Cleaner"));
        tabLayout.addTab(tabLayout.newTab().setText("Booster"));

        // Swipes update the selected tab; without this listener the highlight would stay put while
        // the page changes.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Taps on a tab move the pager to the same index, which works because tabs were added in
        // the same order as the adapter's pages.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });


    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter
    {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the cleaner page and 1 gives the booster page; getCount returns 2,
            // so the pager only asks for these two positions.
            Fragment f = null;
            if (position == 0) {
                f = com.torsavio.pcdoctorav.ui.fragments.Cleaner.newInstance(1);

            }
            if (position == 1) {
                f = Booster.newInstance(2);
            }

            return f;
        }



        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab labels are set separately in onViewCreated, so these titles are not what the
            // tabs show.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";

            }
            return null;
        }
    }

    @Override
    public void onClick(View v)
    {


    }

    @Override
    public void onAnimationEnded() {

    }

    @Override
    public void onAnimationStarted() {

    }
}
