/*
 * Lists the councilmen of one council, loaded asynchronously from the content provider by a
 * CursorLoader, under a header that names that council. onViewCreated starts the loader with the
 * fragment's arguments, and onCreateLoader reads "council_id" from that same bundle to filter rows
 * by town council. Results reach a CouncilManAdapter through onLoadFinished, and onLoaderReset
 * takes the cursor away again. Without arguments nothing is loaded and the header is left as the
 * layout defines it.
 */
package com.sydetro.yopropongo.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.models.Council;
import com.sydetro.yopropongo.ui.adapters.CouncilManAdapter;

public class CouncilMenFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = CouncilMenFragment.class.getSimpleName();
    /**
     * Identifies this loader within the fragment's LoaderManager.
     */
    private static final int LOADER_COUNCILMEN = 100;

    private ListView listView;
    private CouncilManAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_councilmen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // councilID selects the header, and the loader query below selects that council's
            // councilmen.
            int councilID = getArguments().getInt("council_id");
            // restartLoader discards any earlier loader with this id and its data, so the query
            // always follows the current arguments.
            getLoaderManager().restartLoader(LOADER_COUNCILMEN, getArguments(), this);
            // Created with no cursor, so it shows no rows until onLoadFinished swaps one in.
            adapter = new CouncilManAdapter(getActivity().getBaseContext(), null);
            listView = (ListView) view.findViewById(R.id.listView);
            Council council = Council.getByID(getActivity().getBaseContext(), councilID);
            TextView headerTitle = (TextView) view.findViewById(R.id.headerTitle);
            TextView headerSubtitle = (TextView) view.findViewById(R.id.headerSubtitle);
            if (council != null) {
                headerTitle.setText(council.name.toUpperCase());
                headerSubtitle.setText(getString(R.string.title_councilmen).toUpperCase());
                view.findViewById(R.id.paddingBlock).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.headerBlock).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects all columns with no sort order and binds the council id as the only selection
        // argument; for example, council_id 3 matches rows whose town council column equals "3".
        return new CursorLoader(getActivity(), Contract.CouncilManEntry.CONTENT_URI, null,
                Contract.CouncilManEntry.COLUMN_TOWN_COUNCIL + " = ?",
                new String[]{String.valueOf(args.getInt("council_id"))}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns the cursor, and swapCursor returns the old one without closing it.
        // Setting the adapter after the swap attaches it to the list on the first delivery.
        adapter.swapCursor(data);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the reference before the loader closes its cursor, so the list no longer reads
        // from that cursor.
        adapter.swapCursor(null);
    }
}
