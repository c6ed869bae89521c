/*
 * Hosts a ProposalsFragment filtered by councilman. The int councilman_id extra from the launching
 * intent is copied into the fragment's arguments, and the up button closes the screen.
 */
package com.sydetro.yopropongo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.ui.fragments.ProposalsFragment;
import com.sydetro.yopropongo.ui.views.SuperToolbar;

public class ProposalsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setItemColor(getResources().getColor(R.color.toolbar_icons));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ProposalsFragment fragment = new ProposalsFragment();

        // Get councilman id
        Bundle b = new Bundle();
        // The launching intent must carry extras; an absent councilman_id reads as 0.
        b.putInt("councilman_id", getIntent().getExtras().getInt("councilman_id") );

        // set councilman id to fragment
        fragment.setArguments(b);

        // add fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replace keeps a single proposals fragment in the container.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still allows the menu to display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch ( id ) {
            // The up arrow finishes the activity instead of going to a declared parent.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
