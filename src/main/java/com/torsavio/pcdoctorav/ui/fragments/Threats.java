/*
 * Lists stored infection records that are not marked ignored and lets the user ignore or remove
 * the selected ones. fillingDataToRecyclerView reads the records, collapses duplicates by their
 * packa value, keeps only entries whose file or package is still present, and binds them to a
 * RecAdapter with a parallel list of selection flags. The two buttons read those flags through the
 * adapter, change the database, and then rebuild the list. The buttons start with empty text, and
 * onAnimationEnded fills in the labels once their entry animation reports that it has finished.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter field is only assigned in fillingDataToRecyclerView, which onViewCreated calls, so
 * onClick relies on the view having been created first.
 */
public class Threats extends Fragment implements View.OnClickListener, iAnimationListener {
    View v;
    RelativeLayout relOk;

    RecyclerView rec;
    RecAdapter adapter;
    Button btnSendToIgnore,btnDeleteThreats;

    List<InfectionsTable> infectionsTables;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both labels are cleared here and set again in onAnimationEnded, so the buttons appear
        // blank while they animate in.
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_threats,container,false);
        btnSendToIgnore= v.findViewById(R.id.btnSendToIgnore);
        btnSendToIgnore.setText("");
        btnSendToIgnore.setOnClickListener(this);

        btnDeleteThreats= v.findViewById(R.id.btnDeleteThreats);
        btnDeleteThreats.setText("");
        btnDeleteThreats.setOnClickListener(this);
        relOk=v.findViewById(R.id.relOk);
        rec=v.findViewById(R.id.rec);

        return v;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Animations.animateProperty( getActivity(),btnSendToIgnore,this,200);
        AnimatorSet s=(AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip);
        s.setTarget(relOk);
        Animations.animateProperty(getActivity(),btnDeleteThreats,this,200);
        AnimatorSet s2= (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip);
        s2.setTarget(relOk);
        s2.start();
        s2.start();
        fillingDataToRecyclerView();
    }

    @Override
    public void onClick(View view) {
        if(view==btnSendToIgnore){
            // Walks every row and acts only on rows whose adapter state is true, meaning the row
            // is selected.
            for(int i=0;i<adapter.getItemCount();i++){
                    if(adapter.getState(i)){
                        InfectionsTable t =adapter.getItem(i);
                        // The ignored flag is stored as text, and fillingDataToRecyclerView
                        // queries for the string "false", so a saved "true" drops the row from the
                        // next refresh.
                        t.ignored="true";
                        t.save();

                    }
            }
            fillingDataToRecyclerView();
        }
        else if(view==btnDeleteThreats){
            for(int i=0;i<adapter.getItemCount();i++){
                if(adapter.getState(i)){
                    String packa= adapter.getItem(i).packa;
                    Log.i("nebojsa", "THREAT FILE FOR DELETION "+adapter.getItem(i).packa);
                    // Type 1 entries are treated as file paths and deleted directly, while any
                    // other type is treated as an installed package and handed to the system
                    // uninstall screen.
                    if(adapter.getItem(i).type==1){
                       File f = new File(adapter.getItem(i).packa);
                       f.delete();
                    }
                    else {
                        Log.i("nebojsa", "PACKAG "+adapter.getItem(i).packa);
                        // Only the text before the first ";" is used as the package name, so "a;b"
                        // builds the URI "package:a".
                        Uri packageURI = Uri.parse("package:"+adapter.getItem(i).packa.split(";")[0]);
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                        startActivity(uninstallIntent);
                    }
                   // entries without a ";" part are deleted by their full value
                   try {
                       // For a value "a;b" this deletes every row whose packa equals "b", not rows
                       // equal to the full "a;b".
                       InfectionsTable.deleteAll(InfectionsTable.class, "packa = ?", packa.split(";")[1]);
                   }
                   catch (ArrayIndexOutOfBoundsException e){
                       InfectionsTable.deleteAll(InfectionsTable.class, "packa = ?", packa);
                   }
                }
            }
            fillingDataToRecyclerView();
        }

    }

    @Override
    public void onAnimationStarted() {

    }

    @Override
    public void onAnimationEnded() {
        btnSendToIgnore.setText("Send to Ignored");
        btnDeleteThreats.setText("Delete threats");
    }
    private void fillingDataToRecyclerView(){
        // The old adapter is detached before the list is rebuilt, so the view never shows the
        // previous adapter's rows against the new data.
        rec.setAdapter(null);
        // Matches the ignored column against the literal string "false".
        infectionsTables=InfectionsTable.find(InfectionsTable.class,"ignored = ?","false");

        for(InfectionsTable f:infectionsTables){
            Log.i("nebojsa","WHATS IN "+f.packa);
        }
        // drop duplicate entries, keeping insertion order
        Map<String,InfectionsTable> infectionMap = new LinkedHashMap<>();
        for(InfectionsTable i:infectionsTables){
            // With a repeated packa, the later record replaces the stored value, but LinkedHashMap
            // keeps the key in the position of its first insertion.
            infectionMap.put(i.packa,i);
        }
        // The query result list is reused as the output after being cleared, so it now holds only
        // the surviving unique records.
        infectionsTables.clear();
        for(InfectionsTable i: infectionMap.values()){
        // Values under /storage/ are kept only while the file still exists. Any other value is
        // checked as a package name taken from the text before ";".
        if(i.packa.startsWith("/storage/")){
           File threatFile = new File(i.packa);
           if(threatFile.exists()){
               infectionsTables.add(i);
           }
        }
        else {
            if(isPackageExisted(i.packa.split(";")[0])){
                infectionsTables.add(i);
            }
        }
        }
        // One false flag per row, so every refresh starts with nothing selected and the flag
        // indexes line up with the row positions.
        List<Boolean> data=new ArrayList<>();
        for(int i=0;i<infectionsTables.size();i++){
            data.add(false);
        }
        adapter=new RecAdapter(infectionsTables,getActivity(),data);
        rec.setAdapter(adapter);
        rec.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * mapped to false. It needs an attached activity to reach the PackageManager.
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
