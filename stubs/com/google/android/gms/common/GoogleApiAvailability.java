// Stand-in for com.google.android.gms.common.GoogleApiAvailability of Google Play services: tells
// whether Play services are usable on this device. The maps, places and invite stand-ins run
// in-process, so it answers that they are there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
