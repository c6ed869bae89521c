/*
 * Shows each row of an attachments cursor as a one-line platform list item holding the
 * attachment's name, read through Attachment.fromCursor. CursorAdapter calls newView only when it
 * has no view to reuse, and calls bindView for every row it shows.
 */
package com.sydetro.yopropongo.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.sydetro.yopropongo.models.Attachment;

/**
 * A proposal's stored attachments, by name.
 */
public class AttachAdapter extends CursorAdapter {

    public AttachAdapter(Context context, Cursor cursor) {
        // Flags of 0 register no content observer, so the list changes only when the caller swaps
        // or changes the cursor.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(Attachment.fromCursor(cursor).name);
    }
}
