/*
 * Binds each InfectionsTable row to a threat row view, with a parallel list of Booleans holding
 * whether each row's box is ticked. The states list is indexed like infections, so both lists must
 * have the same length and order. onBindViewHolder copies a state into the check box and its
 * listener writes changes back. getState and getItem let a caller pair each ticked state with its
 * infection at the same position.
 */
package com.torsavio.pcdoctorav.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.database_tables.InfectionsTable;

import java.util.List;

/**
 * Rows of threats: the infection's name, the file path or package name, and a check box bound to the states.
 */
public class RecAdapter extends RecyclerView.Adapter<RecAdapter.ViewHolder> {

    List<InfectionsTable> infections;
    Context context;
    List<Boolean> states;

    public RecAdapter(List<InfectionsTable> infections, Context context, List<Boolean> states) {
        this.infections = infections;
        this.context = context;
        this.states = states;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_threat, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        InfectionsTable infection = infections.get(position);
        holder.txtInfection.setText(infection.infection);
        // For type 2 rows packa holds "package;path", so only the part before the first semicolon
        // is shown; e.g. "com.bad.app;/data/app/base.apk" shows "com.bad.app". Other types show
        // packa whole.
        holder.txtPath.setText(infection.type == 2 ? infection.packa.split(";")[0] : infection.packa);
        // The listener is removed first so that restoring the box from states during binding does
        // not fire a listener and write back into the list.
        holder.chkThreat.setOnCheckedChangeListener(null);
        holder.chkThreat.setChecked(states.get(position));
        holder.chkThreat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read from the holder when the box changes rather than captured
                // at bind time, so the right slot is written after rows have moved.
                states.set(holder.getAdapterPosition(), isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return infections.size();
    }

    public boolean getState(int position) {
        return states.get(position);
    }

    public InfectionsTable getItem(int position) {
        return infections.get(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtInfection, txtPath;
        CheckBox chkThreat;

        ViewHolder(View itemView) {
            super(itemView);
            txtInfection = itemView.findViewById(R.id.txtInfection);
            txtPath = itemView.findViewById(R.id.txtPath);
            chkThreat = itemView.findViewById(R.id.chkThreat);
        }
    }
}
