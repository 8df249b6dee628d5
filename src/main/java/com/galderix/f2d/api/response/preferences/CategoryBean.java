/*
 * Maps a JSON answer whose results array Gson turns into Category objects, returned as parsed by
 * getResults(), or null if the key is absent.
 */
package com.galderix.f2d.api.response.preferences;

import com.galderix.f2d.api.response.Category;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All categories, in a "results" list.
 */
public class CategoryBean {

    @SerializedName("results")
    @Expose
    private List<Category> results;

    public List<Category> getResults() {
        return results;
    }
}
