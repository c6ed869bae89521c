package com.sydetro.yopropongo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetro.yopropongo.sync.AppSyncAdapter;
import com.sydetro.yopropongo.sync.SyncService;
import com.sydetro.yopropongo.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests that run against the backend stand-in share: waiting for answers, the sync as
 * the framework runs it, signing in, and reading a list's rows.
 */
class TestSupport {

    /**
     * Runs the main looper until the condition holds: requests answer on background threads and
     * report on the main looper.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Runs the main looper until every request sent so far has reported: requests run one after
     * another, so one sent after them reports last.
     */
    static void afterPendingRequests() {
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                done[0] = true;
            }
        }.execute();
        await(() -> done[0]);
    }

    /**
     * The lines the stand-in has logged so far: each request it answered, and each mail it sent.
     */
    static List<String> backendLog() throws IOException {
        return Files.readAllLines(Paths.get("target/stubs/backend.log"));
    }

    /**
     * Whether the stand-in's log shows a request to the path that came over plain http.
     */
    static boolean sentInClear(String path) throws IOException {
        for (String line : backendLog()) {
            if (line.startsWith("http ") && line.contains(" " + path + " ")) return true;
        }
        return false;
    }

    /**
     * One sync the way the sync framework runs it: binds SyncService and starts a sync of the
     * app's account through the binder, until the adapter reports it finished.
     */
    static void sync(Context context) throws Exception {
        SyncService service = Robolectric.setupService(SyncService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final CountDownLatch finished = new CountDownLatch(1);
        // The sync framework calls the adapter from the system's uid, and the adapter ignores others.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, Constants.PACKAGE_NAME, AppSyncAdapter.getSyncAccount(context), new Bundle());
        assertTrue(finished.await(60, TimeUnit.SECONDS));
    }

    static void signIn(String login, String password) {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.txtEmailOrUsername)).setText(login);
        ((TextView) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        await(activity::isFinishing);
    }

    /**
     * The text of the snackbar the activity shows, once it shows one.
     */
    static String snackbar(final Activity activity) {
        await(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * The text of one view in each row that the list's adapter shows.
     */
    static ArrayList<String> rows(ListView list, int textId) {
        ArrayList<String> rows = new ArrayList<>();
        if (list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return rows;
    }
}
