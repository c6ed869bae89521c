/*
 * Loads one proposal's comments from the network and shows them in a list. onCreateView starts the
 * request with the "proposal_id" argument. ProposalClient, created with this fragment as its
 * callback, answers through onGetCommentsSuccess or onGetCommentsFailed. A successful result
 * string is turned into Comment objects and bound through a new CommentAdapter, while failures are
 * only logged.
 */
package com.sydetro.yopropongo.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Comment;
import com.sydetro.yopropongo.networking.callbacks.ProposalCallbacks;
import com.sydetro.yopropongo.networking.clients.ProposalClient;
import com.sydetro.yopropongo.ui.adapters.CommentAdapter;

public class CommentsFragment extends Fragment implements ProposalCallbacks.getComments {

    private static final String TAG = CommentsFragment.class.getSimpleName();
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comments, container, false);
        ProposalClient client = new ProposalClient(this);
        if(rootView != null){
            listView = (ListView) rootView.findViewById(R.id.listView);
            // Bundle.getInt returns 0 when the key is absent, so a missing argument requests the
            // comments of proposal 0.
            int proposalID = getArguments().getInt("proposal_id");
            client.getComments(proposalID);
        }
        return rootView;
    }

    @Override
    public void onGetCommentsSuccess(String result, int statusCode) {
        Log.e(TAG, result);
        // Once the user has left the screen there is no list to fill.
        if (getActivity() == null) return;
        // Each success builds a new adapter, which replaces whatever list was shown before.
        CommentAdapter adapter = new CommentAdapter(getActivity().getBaseContext(), Comment.getCommentsAsArray(result));
        listView.setAdapter(adapter);
    }

    @Override
    public void onGetCommentsFailed(String reason, int statusCode) {
        Log.e(TAG, "REASON: " + reason + ", STATUS: " + statusCode);
    }
}
