package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All promotion types, in a "results" list.
 */
public class PromotionBean {

    @SerializedName("results")
    @Expose
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    /**
     * The id is an int because screens compare it with == and pass it as an int. selected is a
     * flag of the settings screen only; the server never sends it.
     */
    public static class Result {

        @SerializedName("id")
        @Expose
        private int id;

        @SerializedName("promotion_english")
        @Expose
        private String promotionEnglish;

        @SerializedName("promotion_dutch")
        @Expose
        private String promotionDutch;

        private boolean selected;

        public int getId() {
            return id;
        }

        public String getPromotionEnglish() {
            return promotionEnglish;
        }

        public String getPromotionDutch() {
            return promotionDutch;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
