// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException of Google Play
// services: declared by PlaceAutocomplete.IntentBuilder.build; the stand-in picker needs no Play
// services app, so it is never thrown.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
