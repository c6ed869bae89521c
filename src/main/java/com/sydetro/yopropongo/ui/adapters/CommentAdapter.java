/*
 * Shows an in-memory list of Comment objects as two-line rows, with the author's name as the title
 * line and the content as the description. The list is fixed at construction, and the ListView
 * recycles row views.
 */
package com.sydetro.yopropongo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Comment;

import java.util.ArrayList;

/**
 * Comment rows: the author's full name over the comment. A null list, as
 * Comment.getCommentsAsArray gives for a body it cannot read, shows no rows.
 */
public class CommentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Comment> comments;

    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        this.context = context;
        // Swapping null for an empty list keeps getCount and getItem from dereferencing null, so
        // the screen shows no rows instead of failing.
        this.comments = comments == null ? new ArrayList<Comment>() : comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position: the third comment gets id 2.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        // Inflate only when no recycled row is given; a reused row keeps row_item's layout and
        // gets both of its labels overwritten.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.row_item, viewGroup, false);
        }
        Comment comment = comments.get(i);
        ((TextView) row.findViewById(R.id.lblTitle)).setText(comment.full_name);
        ((TextView) row.findViewById(R.id.lblDescription)).setText(comment.content);
        return row;
    }
}
