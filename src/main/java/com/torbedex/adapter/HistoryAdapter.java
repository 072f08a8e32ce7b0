/*
 * Shows one list row per redeem record, reusing a recycled row when the list passes one in. Each
 * row shows the amount with a " Rs" suffix, the status, and a details line whose form depends on
 * the code from getFirst: "1" gives a labelled number from getFourth, "2" gives fields seven to
 * ten around "A/C", and any other code gives a mobile line from getFifth and getSixth.
 */
package com.torbedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedex.R;
import com.torbedex.model.RedeemRecord;

import java.util.ArrayList;

/**
 * A row per redeem request: its amount, its status and the details of its method.
 */
public class HistoryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<RedeemRecord> records;

    public HistoryAdapter(Context context, ArrayList<RedeemRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the list attach the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_history, parent, false);
        RedeemRecord record = records.get(position);
        ((TextView) view.findViewById(R.id.txt_amount)).setText(record.getThird() + " Rs");
        ((TextView) view.findViewById(R.id.txt_status)).setText(record.getEleventh());
        String details;
        // Because the comparison starts from the literal, a null code does not throw and falls
        // through to the mobile branch.
        if ("1".equals(record.getFirst())) {
            details = "Paytm : " + record.getFourth();
        } else if ("2".equals(record.getFirst())) {
            details = record.getSeventh() + " " + record.getEighth() + " A/C " + record.getTenth() + " " + record.getNinth();
        } else {
            details = "Mobile : " + record.getFifth() + " " + record.getSixth();
        }
        ((TextView) view.findViewById(R.id.txt_details)).setText(details);
        return view;
    }
}
