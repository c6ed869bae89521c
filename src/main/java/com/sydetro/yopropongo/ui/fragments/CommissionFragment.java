/*
 * Lists commissions read from the local content provider and, depending on its arguments, fills or
 * hides a header. With no arguments the header block is hidden. With arguments, the header gets
 * the commissions title and the first council's name only when "is_alone" is true and a council
 * exists; otherwise it keeps the layout's text. An action_edit menu item, when one is selected,
 * opens EditProfileActivity.
 */
package com.sydetro.yopropongo.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.sydetro.yopropongo.ui.EditProfileActivity;
import com.sydetro.yopropongo.ui.adapters.CommissionAdapter;

public class CommissionFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent(getActivity().getBaseContext(), EditProfileActivity.class);
            startActivity(intent);
        }
        // The default implementation returns false, so the click is reported as unhandled even
        // after the editor has started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_commissions, container, false);
        if(rootView != null){
            // Queries every commission row with no selection or sort order, and the cursor goes to
            // CommissionAdapter as is.
            Cursor cursor = getActivity().getContentResolver().query(Contract.CommissionEntry.CONTENT_URI, null, null, null, null);
            ListView listView = (ListView)rootView.findViewById(R.id.listView);
            CommissionAdapter adapter = new CommissionAdapter(getActivity(), cursor);
            listView.setAdapter(adapter);
            if(getArguments() != null) {
                TextView headerTitle = (TextView) rootView.findViewById(R.id.headerTitle);
                TextView headerSubtitle = (TextView) rootView.findViewById(R.id.headerSubtitle);
                // getBoolean returns false when the key is missing, so the header texts are set
                // only when the caller passes true.
                boolean isAlone = getArguments().getBoolean("is_alone");

                Council council = Council.getFirstCouncil(getActivity().getBaseContext());

                if (isAlone && council != null) {
                    headerTitle.setText(getString(R.string.title_commissions).toUpperCase());
                    headerSubtitle.setText(council.name.toUpperCase());
                }
            }else{
                rootView.findViewById(R.id.headerBlock).setVisibility(View.GONE);
            }
        }
        return rootView;
    }
}
