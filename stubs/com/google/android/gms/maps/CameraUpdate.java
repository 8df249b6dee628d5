// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps API: a change of the
// camera's target and/or zoom (a null target keeps the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    LatLng getTarget() {
        return target;
    }

    float getZoom() {
        return zoom;
    }
}
