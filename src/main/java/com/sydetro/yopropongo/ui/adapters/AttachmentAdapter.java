/*
 * Keeps the picked file paths in memory, in the order they were added, and shows each one as a
 * one-line row with the path as its text. addItem appends a path and tells the attached list to
 * redraw.
 */
package com.sydetro.yopropongo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The file paths picked to attach to a new proposal.
 */
public class AttachmentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> paths = new ArrayList<>();

    public AttachmentAdapter(Context context) {
        this.context = context;
    }

    public void addItem(String path) {
        paths.add(path);
        // Without this call the ListView keeps its old count and does not show the new path.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, since a path has no id of its own and the same path may
        // be added twice.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView row = (TextView) view;
        // A null view means no recycled row was offered, so one is inflated; a reused row keeps
        // its layout and only its text is replaced.
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        row.setText(paths.get(i));
        return row;
    }
}
