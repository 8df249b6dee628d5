// Stand-in for com.google.android.gms.maps.Projection of the Google Maps API: turns a point of the
// map view into a map coordinate, with the Web Mercator projection (256-pixel world at zoom 0)
// centred on the camera target at the middle of the view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {

    private final LatLng target;
    private final float zoom;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = 256 * Math.pow(2, zoom);
        double sinLat = Math.sin(Math.toRadians(target.latitude));
        double centerX = (target.longitude + 180) / 360 * worldSize;
        double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double x = centerX + point.x - width / 2.0;
        double y = centerY + point.y - height / 2.0;
        double longitude = x / worldSize * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
