/*
 * Shows every councilman row of a cursor as a spinner dropdown item holding the first and last
 * name. CursorAdapter builds dropdown views with newView too, so the closed spinner and its open
 * list use the same layout.
 */
package com.sydetro.yopropongo.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.sydetro.yopropongo.models.CouncilMan;

/**
 * The councilmen of the provider as spinner items, by full name.
 */
public class CouncilmanSpinnerAdapter extends CursorAdapter {

    public CouncilmanSpinnerAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The name is joined with one space, so first_name "Rosa" and last_name "Quispe" show as
        // "Rosa Quispe".
        CouncilMan councilMan = CouncilMan.fromCursor(cursor);
        ((TextView) view).setText(councilMan.first_name + " " + councilMan.last_name);
    }
}
