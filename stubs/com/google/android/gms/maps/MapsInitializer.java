// Stand-in for com.google.android.gms.maps.MapsInitializer of the Google Maps API. The stand-in
// map draws nothing and loads nothing, so there is nothing to prepare.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
