// Stand-in for com.google.android.gms.common.api.Api of Google Play services: an API that a
// GoogleApiClient is built with (each instance is one API).
package com.google.android.gms.common.api;

public class Api {
}
