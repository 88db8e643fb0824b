// Stand-in for the services' availability check: the services are always present on this device.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the real check reports missing, outdated or disabled services.
        return ConnectionResult.SUCCESS;
    }
}
