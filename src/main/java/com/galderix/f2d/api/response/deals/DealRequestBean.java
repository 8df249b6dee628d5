package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The consumers' deal requests a retailer can answer, in a "results" list. Each request carries
 * the requested deal in the shape of a consumer deal.
 */
public class DealRequestBean {

    @SerializedName("results")
    @Expose
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        @SerializedName("id")
        @Expose
        private int id;

        @SerializedName("deal")
        @Expose
        private ConsumerDealsBean.Deal deal;

        public int getId() {
            return id;
        }

        public ConsumerDealsBean.Deal getDeal() {
            return deal;
        }
    }
}
