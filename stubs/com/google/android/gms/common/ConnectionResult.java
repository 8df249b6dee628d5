// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services: the reason a
// GoogleApiClient could not connect, and the SUCCESS code of GoogleApiAvailability's check. The
// stand-in client never fails to connect, so none is made.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
