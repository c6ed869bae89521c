/*
 * Binds proposal cursor rows to row_item, with the title on top and the summary below. A tap on a
 * row starts ProposalDetailActivity and passes the proposal's id under "proposal_id".
 */
package com.sydetro.yopropongo.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Proposal;
import com.sydetro.yopropongo.ui.ProposalDetailActivity;

/**
 * Proposal rows from the provider: title and summary. A row opens its proposal's detail.
 */
public class ProposalAdapter extends CursorAdapter {

    public ProposalAdapter(Context context, Cursor cursor) {
        // Flags of 0 register no content observer, so new proposals appear only after the caller
        // supplies a new cursor.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The proposal is copied out while the cursor is on this row; the listener below keeps
        // this copy for a later tap.
        final Proposal proposal = Proposal.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.lblTitle)).setText(proposal.title);
        ((TextView) view.findViewById(R.id.lblDescription)).setText(proposal.summary);
        // The listener is reset on every bind, so a recycled row always opens the proposal it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProposalDetailActivity.class);
                // The detail screen receives the id alone.
                intent.putExtra("proposal_id", proposal.id);
                // The adapter holds the application context, which starts activities in a task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
