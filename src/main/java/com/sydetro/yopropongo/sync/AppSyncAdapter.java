/*
 * Keeps a local content provider filled from the council API as an Android sync adapter.
 * onPerformSync loads paginated lists through SyncRequest and passes the pages to each model's
 * savePagesOnProvider. The static helpers own scheduling. getSyncAccount adds the app's account on
 * first use, and only then onAccountCreated registers periodic sync, turns on automatic sync and
 * requests an immediate run. initializeSyncAdapter is the entry point that triggers this setup.
 */
package com.sydetro.yopropongo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Commission;
import com.sydetro.yopropongo.models.Council;
import com.sydetro.yopropongo.models.CouncilMan;
import com.sydetro.yopropongo.models.Proposal;
import com.sydetro.yopropongo.networking.SyncRequest;
import com.sydetro.yopropongo.networking.responses.PageResponse;
import com.sydetro.yopropongo.utils.SessionManager;
import com.sydetro.yopropongo.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Hashtable;

public class AppSyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String TAG = AppSyncAdapter.class.getSimpleName();
    /**
     * Passed to syncPeriodic and addPeriodicSync, which take seconds, so this is 20 seconds; the
     * flex time is 20/3 = 6 by integer division.
     */
    public static final int SYNC_INTERVAL = 20;
    public static final int SYNC_FLEXTIME = SYNC_INTERVAL/3;

    public AppSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Runs four fetches in a fixed order, each writing through getContext(). Councils, councilmen
     * and commissions are requested without headers, and proposals come last.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        ArrayList<PageResponse> responses;
        Hashtable<String, String> headers = null;

        // Content SyncAdapters
        responses = SyncRequest.loadPaginatedRequests("https://council-api.example/api/councils/", null, null);
        Council.savePagesOnProvider(getContext(), responses);

        responses = SyncRequest.loadPaginatedRequests("https://council-api.example/api/councils/councilmen/", null, null);
        CouncilMan.savePagesOnProvider(getContext(), responses);

        responses = SyncRequest.loadPaginatedRequests("https://council-api.example/api/councils/commissions/", null, null);
        Commission.savePagesOnProvider(getContext(), responses);

        // Dynamic SyncAdapters
        SessionManager session = new SessionManager(getContext());
        // When no one is logged in, headers stays null and proposals are requested without an
        // Authorization header.
        if (session.isLoggedIn()) {
            headers = new Hashtable<>();
            headers.put("Authorization", session.makeSignature());
        }
        responses = SyncRequest.loadPaginatedRequests("https://council-api.example/api/councils/proposals/", headers, null);
        Proposal.savePagesOnProvider(getContext(), responses);

    }

    /**
     * The authority string here, in syncImmediately and in onAccountCreated must stay identical,
     * or the schedules and requests point at a different provider.
     */
    public static void configurePeriodicSync(Context context, int syncInterval, int flexTime) {

        Account account = getSyncAccount(context);
        String authority = "com.sydetro.yopropongo";

        // From KitKat on, the builder accepts a flex window; the older path has no flex argument,
        // so flexTime has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // we can enable inexact timers in our periodic sync
            android.content.SyncRequest request =
                    new android.content.SyncRequest.Builder()
                            .syncPeriodic(syncInterval, flexTime)
                            .setSyncAdapter(account, authority)
                            .setExtras(new Bundle()).build();
            ContentResolver.requestSync(request);
        } else {
            ContentResolver.addPeriodicSync(account, authority, new Bundle(), syncInterval);
        }
    }

    public static void syncImmediately(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(getSyncAccount(context),
                "com.sydetro.yopropongo", bundle);
    }

    /**
     * The account is identified by the app name and a fixed type. A null password is taken to mean
     * it has not been added yet, so it is then added with an empty password.
     */
    public static Account getSyncAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account newAccount = new Account(context.getString(R.string.app_name), "yopropongo.sydetro.com");
        if (accountManager.getPassword(newAccount) == null) {
            // If the add fails, null is returned and no sync setup runs.
            if (!accountManager.addAccountExplicitly(newAccount, "", null)) return null;
            onAccountCreated(newAccount, context);
        }
        return newAccount;
    }

    /**
     * Order matters: the periodic schedule and the automatic flag are set before the first
     * immediate sync is requested.
     */
    private static void onAccountCreated(Account newAccount, Context context) {
        configurePeriodicSync(context, SYNC_INTERVAL, SYNC_FLEXTIME);
        ContentResolver.setSyncAutomatically(newAccount, "com.sydetro.yopropongo", true);
        syncImmediately(context);
    }

    public static void initializeSyncAdapter(Context context) {
        getSyncAccount(context);
    }

    /**
     * Maps a stored preference code to an interval in minutes, as the case comments show (60 is
     * every hour). configurePeriodicSync takes seconds, so a caller must convert the result.
     */
    public static int getSyncInterval(Context context) {
        // With DEBUG true, the preference is skipped and code "600" (10 minutes) is always used.
        boolean DEBUG = false;
        UserPreferences prefs = new UserPreferences(context);
        String _interval = "";
        if (!DEBUG) {
            _interval = prefs.getString("sync_interval");
            // A missing preference or the literal text "null" is replaced by "200" and read back,
            // giving 3*60 = 180.
            if (_interval == null || _interval.equals("null")) {
                prefs.putString("sync_interval", "200");
                _interval = prefs.getString("sync_interval");
            }
        } else {
            _interval = "600"; // DEBUG
        }

        // Codes not listed below keep this fallback, so a stored "250" yields 30.
        int sync_interval = 30;
        switch (_interval) {
            case "100": sync_interval = 1*60; break; // Every hour
            case "200": sync_interval = 3*60; break; // Every 3 hours
            case "300": sync_interval = 6*60; break; // Every 6 hours
            case "400": sync_interval = 24*60; break; // Every 24 hours
            case "500": sync_interval = 24*7*60; break; // Every week
            case "600": sync_interval = 10; break; // Every 10 minutes (DEBUG)
        }

        return sync_interval;
    }

    /**
     * Integer division by three: code "200" gives 180/3 = 60, and an unknown code gives 30/3 = 10.
     */
    public static int getSyncFlextime(Context context) {
        return getSyncInterval(context)/3;
    }
}
