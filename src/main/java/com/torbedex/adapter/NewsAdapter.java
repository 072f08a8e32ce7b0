/*
 * Feeds a RecyclerView one row per KeyValue pair, showing only the pair's getSecond text.
 * onCreateViewHolder inflates a row and ViewHolder finds its text view once, so onBindViewHolder
 * only has to set the text for a position. The list is kept by reference, so changes to it show
 * once the caller notifies the adapter.
 */
package com.torbedex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedex.R;
import com.torbedex.model.KeyValue;

import java.util.ArrayList;

/**
 * A row per news item, showing its text (the pair's second string).
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<KeyValue> news;

    public NewsAdapter(Context context, ArrayList<KeyValue> news) {
        this.context = context;
        this.news = news;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_news, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(news.get(position).getSecond());
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once in the constructor, so each bind skips findViewById.
         */
        TextView text;

        ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.txt_news);
        }
    }
}
