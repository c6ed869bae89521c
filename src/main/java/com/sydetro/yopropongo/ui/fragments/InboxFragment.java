/*
 * Shows the signed-in user's profile (email, name, avatar) above a list of inbox suggestions
 * fetched from the server. The user is read once from SessionManager in onCreate. Each
 * onCreateView renders that user and asks ProposalClient for the councilman inbox. The reply
 * reaches onGetInboxSuccess, which parses the JSON array into Suggest objects and binds them
 * through InboxAdapter, while failures are only logged.
 */
package com.sydetro.yopropongo.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Suggest;
import com.sydetro.yopropongo.models.User;
import com.sydetro.yopropongo.networking.callbacks.ProposalCallbacks;
import com.sydetro.yopropongo.networking.clients.ProposalClient;
import com.sydetro.yopropongo.ui.adapters.InboxAdapter;
import com.sydetro.yopropongo.utils.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends Fragment implements ProposalCallbacks.getCouncilManInbox {

    private static final String TAG = "InboxFragment";
    private User user;
    private SessionManager session;
    private ListView list;
    private ProposalClient proposalClient;

    private ArrayList<Suggest> suggests;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getActivity());
        user = session.getUser();
        proposalClient = new ProposalClient(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps user, session, client and the last suggests across
        // configuration changes, but each new view still sends a fresh inbox request below.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        list = (ListView) rootView.findViewById(R.id.listView);

        // The list field is already set at this point, so the reply has a ListView to bind to.
        proposalClient.getCouncilManInbox();

        TextView lblEmail = (TextView) rootView.findViewById(R.id.lblEmail);
        lblEmail.setText(user.email);

        TextView lblFullName = (TextView) rootView.findViewById(R.id.lblFullName);
        lblFullName.setText(user.getFullName());

        CircleImageView circleImageView = (CircleImageView) rootView.findViewById(R.id.imgAvatar);
        // Skips loading when the avatar is null or five characters or fewer, which leaves the
        // layout's image in place.
        if (user.avatar != null && user.avatar.length() > 5) {
            Glide.with(this).load(user.avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(circleImageView);
        }
        return rootView;
    }

    @Override
    public void onGetInboxSuccess(String result, int statusCode) {
        Log.e(TAG, "result inbox: " + result);
        // An anonymous TypeToken subclass carries List<Suggest> past type erasure, so Gson builds
        // Suggest objects rather than maps. Gson creates an ArrayList for a List type, which
        // matches the field's declared type.
        Type listType = new TypeToken<List<Suggest>>() {
        }.getType();
        Gson gson = new Gson();
        suggests = gson.fromJson(result, listType);
        // The parsed list is passed to a new adapter on each reply, which replaces the previous
        // contents.
        list.setAdapter(new InboxAdapter(getActivity(), suggests));
    }

    @Override
    public void onGetInboxFailed(String reason, int statusCode) {
        Log.e(TAG, "Failed inbox: " + reason);
    }
}
