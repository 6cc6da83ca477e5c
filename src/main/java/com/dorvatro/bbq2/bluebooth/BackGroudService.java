/*
 * A bound service with no work of its own: onBind returns a binder whose getService hands the
 * caller this very instance.
 */
package com.dorvatro.bbq2.bluebooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by Main, which keeps it as alarmService.
 */
public class BackGroudService extends Service {

    private final IBinder mBinder = new LocalBinder();

    /**
     * Returns the object itself, so it serves only callers in the same process.
     */
    public class LocalBinder extends Binder {
        public BackGroudService getService() {
            return BackGroudService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
