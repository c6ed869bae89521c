/*
 * Shows a list of Suggest items as inbox rows, each with its title and the proposer's full name,
 * and opens InboxDetailActivity for the row that is tapped. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the two TextView lookups happen only when a row is first
 * inflated. The tapped Suggest is passed to the next screen as a JSON string under the "suggest"
 * extra.
 */
package com.sydetro.yopropongo.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Suggest;
import com.sydetro.yopropongo.ui.InboxDetailActivity;

import java.util.ArrayList;

public class InboxAdapter extends BaseAdapter {
    private static final String TAG = "InboxAdapter";
    private Context context;
    private ArrayList<Suggest> suggests;

    public InboxAdapter(Context context, ArrayList<Suggest> suggests) {
        this.context = context;
        this.suggests = suggests;
    }

    @Override
    public int getCount() {
        return suggests.size();
    }

    @Override
    public Object getItem(int i) {
        return suggests.get(i);
    }

    @Override
    public long getItemId(int i) {
        return suggests.indexOf(suggests.get(i));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        ViewHolder holder;
        // A null view means no recycled row is available, so one is inflated and given a new
        // holder; otherwise the holder in the tag already points at that row's TextViews.
        if (row == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.row_inbox, null);
            holder = new ViewHolder(row);
            row.setTag(holder);
        }else{
            holder = (ViewHolder) row.getTag();
        }

        final Suggest suggest = suggests.get(i);

        holder.inboxTitle.setText(suggest.title);
        holder.inboxProposer.setText(suggest.proposer.full_name);
        // The listener is set again on every bind because a recycled row may have shown another
        // position, and the captured final suggest must be the one at position i.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "item: " + suggest.id +" - "+suggest.title);
                Intent intent =  new Intent(context, InboxDetailActivity.class);
                // Gson serialises the whole Suggest, including its proposer, so the receiving
                // screen can rebuild it with Gson.fromJson.
                intent.putExtra("suggest",  new Gson().toJson(suggest));
                context.startActivity(intent);
            }
        });
        return row;
    }

    class ViewHolder {
        TextView inboxTitle;
        TextView inboxProposer;

        public ViewHolder(View view) {
            inboxTitle = (TextView) view.findViewById(R.id.lblTitle);
            inboxProposer = (TextView) view.findViewById(R.id.inbox_proposer);
        }
    }
}
