// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException of Google Play
// services: declared by PlaceAutocomplete.IntentBuilder.build; the stand-in picker needs no Play
// services app, so it is never thrown.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
