/*
 * Binds councilman cursor rows into row_councilman: the full name, joined as first name, a space
 * and last name, plus the group text and flag image that the model derives from the context. A
 * click on a row starts CouncilManDetailActivity and hands it only the councilman's id under
 * "councilman_id".
 */
package com.sydetro.yopropongo.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.CouncilMan;
import com.sydetro.yopropongo.ui.CouncilManDetailActivity;

/**
 * Councilman rows from the provider: flag, full name and group. A row opens his detail.
 */
public class CouncilManAdapter extends CursorAdapter {

    public CouncilManAdapter(Context context, Cursor cursor) {
        // Flags of 0 register no content observer, so provider changes show only after the caller
        // swaps in a new cursor.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_councilman, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The row is copied out of the cursor now, because the click listener runs later, when the
        // cursor points elsewhere. Example name: first_name "Rosa" and last_name "Quispe" give
        // "Rosa Quispe".
        final CouncilMan councilMan = CouncilMan.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.lblFullName)).setText(councilMan.first_name + " " + councilMan.last_name);
        ((TextView) view.findViewById(R.id.lblGroup)).setText(councilMan.getAgrupation(context));
        ((ImageView) view.findViewById(R.id.imgFlag)).setImageResource(councilMan.getFlag(context));
        // Each bind replaces the listener that a recycled view carried for its previous
        // councilman.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CouncilManDetailActivity.class);
                // The detail screen gets the id alone and has to load the rest itself.
                intent.putExtra("councilman_id", councilMan.id);
                // The adapter holds a base context, which starts activities in a task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
