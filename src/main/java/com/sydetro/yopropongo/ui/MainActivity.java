package com.sydetro.yopropongo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Council;
import com.sydetro.yopropongo.sync.AppSyncAdapter;
import com.sydetro.yopropongo.ui.fragments.CommissionFragment;
import com.sydetro.yopropongo.ui.fragments.CouncilMenFragment;
import com.sydetro.yopropongo.ui.fragments.InboxFragment;
import com.sydetro.yopropongo.ui.fragments.NewProposalFragment;
import com.sydetro.yopropongo.ui.fragments.ProposalsFragment;
import com.sydetro.yopropongo.ui.views.SuperToolbar;
import com.sydetro.yopropongo.utils.SessionManager;

/**
 * The launcher. It sets up the sync, shows the proposals first, and its menu switches the
 * section in the container. A section that needs a user opens the sign-in while nobody is signed
 * in.
 */
public class MainActivity extends AppCompatActivity {

    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setItemColor(getResources().getColor(R.color.toolbar_icons));
        setSupportActionBar(toolbar);

        session = new SessionManager(this);
        AppSyncAdapter.initializeSyncAdapter(this);

        if (savedInstanceState == null) {
            showProposals();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Signing in or out in another screen changes the menu.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean signedIn = session.isLoggedIn();
        menu.findItem(R.id.action_inbox).setVisible(signedIn && session.isCounciMan());
        menu.findItem(R.id.action_sign_in).setVisible(!signedIn);
        menu.findItem(R.id.action_sign_out).setVisible(signedIn);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle b = new Bundle();
        switch (item.getItemId()) {
            case R.id.action_proposals:
                showProposals();
                return true;
            case R.id.action_councilmen:
                Council council = Council.getFirstCouncil(getBaseContext());
                b.putInt("council_id", council != null ? council.id : 0);
                show(new CouncilMenFragment(), b);
                return true;
            case R.id.action_commissions:
                b.putBoolean("is_alone", true);
                show(new CommissionFragment(), b);
                return true;
            case R.id.action_new_proposal:
                if (signedIn()) show(new NewProposalFragment(), null);
                return true;
            case R.id.action_inbox:
                if (signedIn()) show(new InboxFragment(), null);
                return true;
            case R.id.action_edit:
                if (!signedIn()) return true;
                // The commissions screen opens the profile edit itself.
                if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof CommissionFragment) break;
                startActivity(new Intent(this, EditProfileActivity.class));
                return true;
            case R.id.action_sign_in:
                startActivity(new Intent(this, LoginActivity.class));
                return true;
            case R.id.action_sign_out:
                session.logoutUser();
                supportInvalidateOptionsMenu();
                showProposals();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when a user is signed in; otherwise opens the sign-in.
     */
    private boolean signedIn() {
        if (session.isLoggedIn()) return true;
        startActivity(new Intent(this, LoginActivity.class));
        return false;
    }

    private void showProposals() {
        Bundle b = new Bundle();
        b.putBoolean("is_alone", true);
        show(new ProposalsFragment(), b);
    }

    private void show(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
