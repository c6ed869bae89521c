/*
 * Hosts a ProposalDetailFragment for one proposal. The int proposal_id extra from the launching
 * intent is passed to the fragment as its argument, and the up button closes the screen.
 */
package com.sydetro.yopropongo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.ui.fragments.ProposalDetailFragment;
import com.sydetro.yopropongo.ui.views.SuperToolbar;

public class ProposalDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal_detail);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setItemColor(getResources().getColor(R.color.toolbar_icons));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        ProposalDetailFragment fragment = new ProposalDetailFragment();

        // get proposal_id
        int proposalID = getIntent().getExtras().getInt("proposal_id");

        // load bundle
        Bundle b = new Bundle();
        b.putInt("proposal_id", proposalID);
        fragment.setArguments(b);

        // add fragment to layout
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replace rather than add puts only this fragment in the container.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated still lets the options menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch ( id ) {
            // The toolbar's up arrow finishes this activity and returns to the screen that started
            // it.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
