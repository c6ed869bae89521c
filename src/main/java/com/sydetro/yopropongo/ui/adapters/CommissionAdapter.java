/*
 * Binds commission cursor rows to row_item's title and description labels. Each bound row gets a
 * click listener that builds a ProposalsFragment, carrying the commission id in its arguments. It
 * swaps the fragment into the hosting activity's R.id.container and adds the change to the back
 * stack, so Back returns to the commissions.
 */
package com.sydetro.yopropongo.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Commission;
import com.sydetro.yopropongo.ui.fragments.ProposalsFragment;

/**
 * Commission rows from the provider: name and description. A row shows that commission's
 * proposals in the hosting activity's container, in place of the list.
 */
public class CommissionAdapter extends CursorAdapter {

    /**
     * The context must be a FragmentActivity, because the click handler casts it to reach the
     * support fragment manager. Flags of 0 register no content observer.
     */
    public CommissionAdapter(Context activity, Cursor cursor) {
        super(activity, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The commission is read while the cursor still sits on this row. The listener keeps this
        // copy because the cursor will have moved on by the time of a click.
        final Commission commission = Commission.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.lblTitle)).setText(commission.name);
        ((TextView) view.findViewById(R.id.lblDescription)).setText(commission.description);
        // A listener is set on every bind, replacing the one left from the row this recycled view
        // showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("commission_id", commission.id);
                ProposalsFragment fragment = new ProposalsFragment();
                // The id travels under the key "commission_id". The transaction that follows
                // replaces the container's content and is added to the back stack, so Back
                // restores the commission list.
                fragment.setArguments(b);
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        });
    }
}
