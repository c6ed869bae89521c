package com.sydetro.yopropongo.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service through which the sync framework runs AppSyncAdapter.
 */
public class SyncService extends Service {

    private AppSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        syncAdapter = new AppSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
