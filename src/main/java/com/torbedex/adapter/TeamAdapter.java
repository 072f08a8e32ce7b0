/*
 * Shows a list of FourFieldBean team members in a RecyclerView, with one row_team row per entry.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up the four TextViews once.
 * onBindViewHolder then copies a bean's fields into them for each position, and getItemCount
 * reports the list's current size.
 */
package com.torbedex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedex.R;
import com.torbedex.model.FourFieldBean;

import java.util.ArrayList;

/**
 * A row per team member: name, id, email and mobile.
 */
public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied. RecyclerView only redraws after changes to this list when it
     * is told through its notify calls.
     */
    private final ArrayList<FourFieldBean> members;

    public TeamAdapter(Context context, ArrayList<FourFieldBean> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the inflater from attaching the row, since RecyclerView attaches it
        // itself; parent still supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_team, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FourFieldBean member = members.get(position);
        holder.name.setText(member.getFirst());
        // Only the id gets a prefix: a second field of "2" shows as "ID : 2".
        holder.id.setText("ID : " + member.getSecond());
        holder.email.setText(member.getThird());
        holder.mobile.setText(member.getFourth());
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, id, email, mobile;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txt_name);
            id = (TextView) view.findViewById(R.id.txt_id);
            email = (TextView) view.findViewById(R.id.txt_email);
            mobile = (TextView) view.findViewById(R.id.txt_mobile);
        }
    }
}
