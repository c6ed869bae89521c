package com.sydetro.yopropongo;

import android.content.ContentResolver;
import android.content.SyncRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part that Robolectric leaves out: ContentResolver.requestSync(SyncRequest), which the
 * sync framework turns into a periodic or a one-off sync of the request's account. Robolectric
 * records both of those; this shadow adds that call to its shadow of ContentResolver.
 */
@Implements(ContentResolver.class)
public class ShadowSyncRequest extends ShadowContentResolver {

    @Implementation
    protected static void requestSync(SyncRequest request) {
        if (request.isPeriodic()) {
            ContentResolver.addPeriodicSync(request.getAccount(), request.getProvider(), request.getBundle(),
                    request.getSyncRunTime());
        } else {
            ContentResolver.requestSync(request.getAccount(), request.getProvider(), request.getBundle());
        }
    }
}
