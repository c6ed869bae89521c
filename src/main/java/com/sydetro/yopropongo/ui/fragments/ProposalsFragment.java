/*
 * Shows a list of proposals from the local content provider, with a search box and
 * pull-to-refresh. The list can be limited to one commission or one councilman through the
 * fragment arguments. Rows come through a CursorLoader that reads the shared fields `arguments`
 * and `filter` each time it is created. Typing in the search box and finishing a refresh both
 * restart the loader. When the load finishes, the new cursor is placed into the adapter.
 */
package com.sydetro.yopropongo.ui.fragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.models.Council;
import com.sydetro.yopropongo.models.Proposal;
import com.sydetro.yopropongo.networking.callbacks.ProposalCallbacks;
import com.sydetro.yopropongo.networking.clients.ProposalClient;
import com.sydetro.yopropongo.ui.adapters.ProposalAdapter;

public class ProposalsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, ProposalCallbacks.pullToRefresh {

    /**
     * Loader id that turns on the title search in onCreateLoader; the first load in onCreateView
     * uses id 0, so it never adds a title condition.
     */
    private static final int PROPOSAL_LOADER = 100;
    private ProposalAdapter adapter;
    private ProposalClient client;

    private Bundle arguments;
    private ListView listView;
    /**
     * Current search text, or null when the search box is empty; read by onCreateLoader whenever
     * the loader is restarted.
     */
    private String filter;
    private static final String TAG = "ProposalsFragment";

    private SwipeRefreshLayout contentRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes; setHasOptionsMenu is needed
        // for onCreateOptionsMenu to be called.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Kept in a field because onCreateLoader reads it again on every restart to rebuild the
        // commission or councilman filter.
        arguments = getArguments();
        View rootView = inflater.inflate(R.layout.fragment_proposals, container, false);

        assert rootView != null;
        client = new ProposalClient(this);
        contentRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.contentRefresh);
        contentRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Proposal.pullToRefresh gets this fragment as its callback, so
                // onPullToRefreshFinished runs when the refresh ends.
                Proposal.pullToRefresh(ProposalsFragment.this, getActivity().getBaseContext());
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listView);
        // Starting the loader here runs onCreateLoader, which builds the adapter that
        // onLoadFinished later uses.
        getLoaderManager().initLoader(0, null, this);

        if (getArguments() != null) {

            TextView headerTitle = (TextView) rootView.findViewById(R.id.headerTitle);
            TextView headerSubtitle = (TextView) rootView.findViewById(R.id.headerSubtitle);

            // Header rules: with no arguments, or with is_alone false, the header block is hidden.
            // With is_alone true, the title is shown, with the council name as subtitle, or a
            // fallback string when getFirstCouncil gives null.
            boolean isAlone = arguments.getBoolean("is_alone");
            Council council = Council.getFirstCouncil(getActivity().getBaseContext());

                if (isAlone) {
                    headerTitle.setText(getString(R.string.title_proposals).toUpperCase());
                    if (council != null) {
                        headerSubtitle.setText(council.name.toUpperCase());
                    }
                    else{
                        headerSubtitle.setText(getString(R.string.title_alone).toUpperCase());
                    }
                }
                else{
                    rootView.findViewById(R.id.headerBlock).setVisibility(View.GONE);
                }
        }
        else{
            rootView.findViewById(R.id.headerBlock).setVisibility(View.GONE);
        }

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal;

        switch (item.getItemId()) {
            // Returning true consumes the tap, so the search action view handles it rather than
            // any other handler.
            case R.id.action_search_proposal:
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_proposal, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search_proposal);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Each text change calls onQueryTextChange, which drives the live filtering.
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A new adapter is made on every loader creation or restart; onLoadFinished attaches it to
        // the list.
        adapter = new ProposalAdapter(getActivity().getApplicationContext(), null);
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = "views ASC";
        boolean hasArg = false;

        if (arguments != null && arguments.containsKey("commission_id")) {
            int commissionID = arguments.getInt("commission_id");
            Log.e(TAG, "commission id: " + commissionID);

            // The ids are kept as "2, 3". With commas around the list, spaces dropped, only whole
            // ids match.
            selection = "',' || REPLACE(proposals.commissions, ' ', '') || ',' LIKE ?";
            // For commission 3 the pattern is "%,3,%", which matches ",2,3," but not ",13,".
            selectionArgs = new String[]{"%," + commissionID + ",%"};
            hasArg = true;
        }

        // If both keys are present, this councilman filter replaces the commission filter set just
        // above.
        if (arguments != null && arguments.containsKey("councilman_id")) {
            int councilmanID = arguments.getInt("councilman_id");
            Log.e(TAG, "councilman id: " + councilmanID);

            selection = "',' || REPLACE(proposals.councilmen, ' ', '') || ',' LIKE ?";
            selectionArgs = new String[]{"%," + councilmanID + ",%"};
            hasArg = true;
        }

        // hasArg tells whether a selection already exists, so the title condition is joined with
        // AND rather than replacing it.
        if (id == PROPOSAL_LOADER) {
            if (filter != null) {
                // search text is quoted and escaped before going into the SQL selection
                if (hasArg) {
                    selection += " AND ";
                    // For filter "ab" the appended condition is proposals.title LIKE '%ab%'.
                    selection += "proposals.title LIKE " + DatabaseUtils.sqlEscapeString("%" + filter + "%");
                } else {
                    selection = "proposals.title LIKE " + DatabaseUtils.sqlEscapeString("%" + filter + "%");
                }
            }
        } else {
            Log.e(TAG, "no es una busqueda");
        }

        return new CursorLoader(getActivity(),
                Contract.ProposalEntry.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swaps in the new cursor, then sets the adapter on the list each time a load finishes.
        adapter.swapCursor(data);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset, so the list stops using data the
        // loader has released.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each keystroke, so submitting does nothing more; returning
        // true marks the submit as handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty box clears the filter, so the restarted loader keeps only the commission or
        // councilman condition.
        filter = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(PROPOSAL_LOADER, null, this);
        return false;
    }

    private void showDialogFilter() {
        final String[] strings = new String[]{"MAS", "SOL.bo", "UN"};


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Bancadas")
                .setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "bancada: " + strings[which]);
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onPullToRefreshFinished() {
        // Reloads with the current filter, then stops the refresh spinner.
        getLoaderManager().restartLoader(PROPOSAL_LOADER, null, this);
        contentRefresh.setRefreshing(false);
    }
}
