/*
 * Maps a JSON answer whose results array holds deals as their retailer sees them. Gson turns each
 * element into a Result through the @SerializedName keys, and callers reach them with
 * getResults(). Result only carries data: each getter hands back the parsed field as is, with no
 * conversion or checks.
 */
package com.galderix.f2d.api.response.deals;

import com.galderix.f2d.api.response.Category;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A retailer's own deals, or the deals found by a search, in a "results" list.
 */
public class RetailerDealsBean {

    @SerializedName("results")
    @Expose
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    /**
     * One deal as its retailer sees it. category holds the full category objects; user is the id
     * of the retailer who posted it. The id is an int because screens compare ids with ==.
     */
    public static class Result implements Serializable {

        /**
         * A primitive int, so a deal with no id key reads as 0 rather than null.
         */
        @SerializedName("id")
        @Expose
        private int id;

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("description")
        @Expose
        private String description;

        /**
         * The three dates stay the raw strings the server sends; nothing here parses or compares
         * them.
         */
        @SerializedName("created_at")
        @Expose
        private String createdAt;

        @SerializedName("start_date")
        @Expose
        private String startDate;

        @SerializedName("expiry_date")
        @Expose
        private String expiryDate;

        @SerializedName("product_image")
        @Expose
        private String productImage;

        /**
         * Prices and discount are boxed, so a missing or null key gives null, and callers must
         * check before unboxing to double.
         */
        @SerializedName("price_from")
        @Expose
        private Double priceFrom;

        @SerializedName("price_to")
        @Expose
        private Double priceTo;

        @SerializedName("discount")
        @Expose
        private Double discount;

        @SerializedName("count")
        @Expose
        private Integer count;

        /**
         * The flag fields keep the JSON's snake-case names, which is why their getters read
         * getIs_active and so on; being Boolean, each can be null as well as true or false.
         */
        @SerializedName("is_active")
        @Expose
        private Boolean is_active;

        @SerializedName("is_brand_level")
        @Expose
        private Boolean is_brand_level;

        @SerializedName("is_chat")
        @Expose
        private Boolean is_chat;

        @SerializedName("is_deal_allowed")
        @Expose
        private Boolean is_deal_allowed;

        /**
         * Full Category objects here, not ids; because Result is Serializable, writing one out
         * only works if Category and PromotionType are serializable too.
         */
        @SerializedName("category")
        @Expose
        private List<Category> category;

        @SerializedName("promotion_type")
        @Expose
        private PromotionType promotionType;

        /**
         * Integer, so a deal without a user key yields null rather than 0.
         */
        @SerializedName("user")
        @Expose
        private Integer user;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getProductImage() {
            return productImage;
        }

        public Double getPriceFrom() {
            return priceFrom;
        }

        public Double getPriceTo() {
            return priceTo;
        }

        public Double getDiscount() {
            return discount;
        }

        public Integer getCount() {
            return count;
        }

        public Boolean getIs_active() {
            return is_active;
        }

        public Boolean getIs_brand_level() {
            return is_brand_level;
        }

        public Boolean getIs_chat() {
            return is_chat;
        }

        public Boolean getIs_deal_allowed() {
            return is_deal_allowed;
        }

        public List<Category> getCategory() {
            return category;
        }

        public PromotionType getPromotionType() {
            return promotionType;
        }

        public Integer getUser() {
            return user;
        }
    }
}
