package com.bokecc.projection;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the video cloud SDK's UPnP service (not served by any registry): a bound service
 * that hands itself out through LocalBinder.
 */
public class ProjectionUpnpService extends Service {

    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public ProjectionUpnpService getService() {
            return ProjectionUpnpService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
