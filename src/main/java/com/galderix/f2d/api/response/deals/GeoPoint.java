/*
 * Maps a place-details JSON answer onto nested classes that Gson fills key by key, so a caller
 * reads a point with getResult().getGeometry().getLocation() and then getLat() and getLng(). A
 * level missing from the JSON stays null, so each step of that chain can return null.
 */
package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Place details answer; only result.geometry.location is read.
 */
public class GeoPoint {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("geometry")
        @Expose
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {

        @SerializedName("location")
        @Expose
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {

        /**
         * Boxed Double, so a missing coordinate reads as null rather than 0.
         */
        @SerializedName("lat")
        @Expose
        private Double lat;

        @SerializedName("lng")
        @Expose
        private Double lng;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }
}
