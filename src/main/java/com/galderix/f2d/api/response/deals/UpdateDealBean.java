package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the deal PATCH; only the deal's id is read.
 */
public class UpdateDealBean {

    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }
}
