// Stand-in for com.google.android.gms.maps.model.CircleOptions of the Google Maps API: a circle
// drawn on a GoogleMap (centre, radius in metres, stroke width, fill colour).
package com.google.android.gms.maps.model;

public class CircleOptions {

    private LatLng center;
    private double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
