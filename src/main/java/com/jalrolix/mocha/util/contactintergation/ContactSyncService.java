/*
 * Builds the contacts sync adapter only when the static field is still empty, under a shared lock,
 * and returns that adapter's binder to each bind.
 */
package com.jalrolix.mocha.util.contactintergation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the contacts sync adapter (res/xml/sync_contacts.xml). One adapter serves the
 * whole process.
 */
public class ContactSyncService extends Service {
    private static final Object lock = new Object();
    private static ContactSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                // The application context is used because the static adapter outlives this service
                // instance.
                syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
