/*
 * Maps a place autocomplete JSON answer: Gson fills predictions with one entry per suggestion,
 * each with the text shown to the user and its place_id.
 */
package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Place autocomplete answer: the predictions for the typed text.
 */
public class GooglePlaces {

    @SerializedName("predictions")
    @Expose
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public static class Prediction {

        @SerializedName("description")
        @Expose
        private String description;

        /**
         * The JSON key is place_id, so the annotation, not the field name, binds it.
         */
        @SerializedName("place_id")
        @Expose
        private String placeId;

        public String getDescription() {
            return description;
        }

        public String getPlaceId() {
            return placeId;
        }
    }
}
