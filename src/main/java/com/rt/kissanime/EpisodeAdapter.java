package com.rt.kissanime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import data.Episode;

import java.util.ArrayList;
import java.util.HashSet;

/** The episode list: one plain row per episode, watched rows in another colour. */
public class EpisodeAdapter extends ArrayAdapter<Episode> {
    static final int WATCHED_COLOR = 0xFF1565C0, UNWATCHED_COLOR = 0xFF212121;
    private final HashSet<Integer> watched = new HashSet<>();

    public EpisodeAdapter(Context context, ArrayList<Episode> episodes) {
        super(context, android.R.layout.simple_list_item_1, episodes);
    }

    public void markWatched(int position) {
        watched.add(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTextColor(watched.contains(position) ? WATCHED_COLOR : UNWATCHED_COLOR);
        return row;
    }
}
