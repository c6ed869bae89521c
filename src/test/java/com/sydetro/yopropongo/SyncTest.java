/*
 * Signs in through the login screen and drives one full sync through TestSupport, then checks how
 * many rows each provider URI holds and the user's rating on proposal 1; the second test writes
 * the sync_interval preference and checks the interval and flextime that AppSyncAdapter derives
 * from it.
 */
package com.sydetro.yopropongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.models.Proposal;
import com.sydetro.yopropongo.sync.AppSyncAdapter;
import com.sydetro.yopropongo.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: the sync through the sync service, against the backend stand-in, and its interval.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The Robolectric application, used both for the provider queries and for the preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts all rows under the URI with no projection, selection or sort, and closes the cursor
     * before returning the number.
     */
    private int count(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void aSyncFillsTheProviderFromEveryPageOfTheFourLists() throws Exception {
        TestSupport.signIn("vecino", "vecino123");
        TestSupport.sync(context);
        assertEquals(1, count(Contract.CouncilEntry.CONTENT_URI));
        assertEquals(5, count(Contract.CouncilManEntry.CONTENT_URI));
        assertEquals(13, count(Contract.LinkEntry.CONTENT_URI));
        assertEquals(3, count(Contract.MacrodistrictEntry.CONTENT_URI));
        assertEquals(3, count(Contract.CommissionEntry.CONTENT_URI));
        assertTrue(count(Contract.ProposalEntry.CONTENT_URI) >= 6);
        assertEquals(4, count(Contract.AttachmentEntry.CONTENT_URI));
        // With a session the proposals carry the user's own rating.
        assertEquals(4, Proposal.getByID(context, 1).rate);
    }

    @Test
    public void theSyncIntervalFollowsItsSetting() {
        // The returned interval is not the stored string: the default "200" yields 180, "300"
        // yields 360 and "700" yields 30, so getSyncInterval maps each setting to a value of its
        // own.
        assertEquals(180, AppSyncAdapter.getSyncInterval(context));
        UserPreferences prefs = new UserPreferences(context);
        assertEquals("200", prefs.getString("sync_interval"));
        prefs.putString("sync_interval", "300");
        assertEquals(360, AppSyncAdapter.getSyncInterval(context));
        prefs.putString("sync_interval", "700");
        assertEquals(30, AppSyncAdapter.getSyncInterval(context));
        assertEquals(10, AppSyncAdapter.getSyncFlextime(context));
    }
}
