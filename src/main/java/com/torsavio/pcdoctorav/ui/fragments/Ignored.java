/*
 * Lists ignored threats that still exist and lets the user move the checked ones back to the
 * threat list. It reuses the threats layout, hides the ignore button and gives the other button
 * its label after the animation ends. onViewCreated loads the ignored records, removes duplicates
 * by stored path or package, drops entries whose file or package is gone, and shows the rest in a
 * RecyclerView with every row checked. The delete button writes the change and reloads this screen
 * through MainActivity.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.adapters.RecAdapter;
import com.torsavio.pcdoctorav.animations.Animations;
import com.torsavio.pcdoctorav.animations.iAnimationListener;
import com.torsavio.pcdoctorav.database_tables.InfectionsTable;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Ignored extends Fragment implements View.OnClickListener,iAnimationListener
{
    View  v;
    Button btnSendToIgnore,btnDeleteThreats;
    RelativeLayout relOk;
    RecyclerView rec;
    List<InfectionsTable> infectionsTables;
    RecAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The threats layout is reused: both labels start empty and are set in onAnimationEnded,
        // and the ignore button stays hidden because its action has no meaning on this list.
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_threats,container,false);
        btnSendToIgnore = v.findViewById(R.id.btnSendToIgnore);
        btnSendToIgnore.setText("");
        btnSendToIgnore.setVisibility(View.INVISIBLE);
        btnSendToIgnore.setOnClickListener(this);

        btnDeleteThreats = v.findViewById(R.id.btnDeleteThreats);
        btnDeleteThreats.setText("");
        btnDeleteThreats.setOnClickListener(this);

        relOk = v.findViewById(R.id.relOk);

        rec = v.findViewById(R.id.rec);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Animations.animateProperty(getActivity(),btnSendToIgnore,this,200);
        AnimatorSet set4 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip);
        set4.setTarget(relOk);
        Animations.animateProperty(getActivity(),btnDeleteThreats,this,200);
        AnimatorSet set5 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip);
        set5.setTarget(relOk);
        set5.start();
        set5.start();

        String[] args = new String[]{"true"};
        infectionsTables = InfectionsTable.find(InfectionsTable.class, "ignored = ?", args);
        // A LinkedHashMap keyed by the stored value removes duplicates. A later record replaces an
        // earlier one under the same key, but the key keeps its first position, so records A(x),
        // B(y), C(x) become C, B in that order.
        Map<String,InfectionsTable> map = new LinkedHashMap<>();

        // keep one entry per path/package
        for(InfectionsTable infectionsTable : infectionsTables)
        {
            map.put(infectionsTable.packa,infectionsTable);
        }
        // The loaded list is emptied and refilled below, so the adapter receives the filtered
        // list.
        infectionsTables.clear();

        Iterator<InfectionsTable> it = map.values().iterator();
        while(it.hasNext())
        {
            InfectionsTable infectionsTable = it.next();
            // Values under /storage/ are treated as file paths and checked on disk; anything else
            // is read as a package name taken from before the first semicolon and looked up as an
            // installed app.
            if(infectionsTable.packa.startsWith("/storage/"))
            {
                File f = new File(infectionsTable.packa);
                if(f.exists())
                {
                    infectionsTables.add(infectionsTable);
                }
            }
            else
            {
                String packa = infectionsTable.packa.split(";")[0];
                if(isPackageExisted(packa))
                {
                    infectionsTables.add(infectionsTable);
                }
            }
        }

        // One state per row, all true, so every ignored entry starts selected.
        List<Boolean> states = new ArrayList<>();
        for(int i=0;i<infectionsTables.size();i++) {
            states.add(true);
        }
        adapter = new RecAdapter(infectionsTables, getActivity(), states);
        rec.setAdapter(adapter);
        rec.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    @Override
    public void onClick(View v)
    {
        if(v==btnSendToIgnore)
        {

        }
        else if(v==btnDeleteThreats)
        {
            // Only rows still checked have their ignored flag set back to "false" and saved, which
            // returns them to the home and threat counts.
            for(int i=0;i<adapter.getItemCount();i++)
            {
                if(adapter.getState(i)==true)
                {
                    InfectionsTable item = adapter.getItem(i);
                    item.ignored = "false";
                    item.save();
                }
            }
            ((MainActivity) getActivity()).setF(new Ignored(), "Ignored"); // shows the list without them
        }
    }

    @Override
    public void onAnimationStarted() {

    }

    @Override
    public void onAnimationEnded() {
        btnSendToIgnore.setText("Send to Ignored");
        btnDeleteThreats.setText("Send to Threats");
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
