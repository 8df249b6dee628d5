/*
 * Describes a retailer's contract as Gson reads it: renewal and posting flags, the store id, start
 * and end dates kept as raw strings, and a nested ContractType with the plan's fee, deal
 * allowance, distance limit and chat availability. Both classes are Serializable so a contract can
 * travel whole through Java serialization. No getter substitutes a default, so each Boolean,
 * Integer and Double comes back null when its key is absent.
 */
package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetailerContractBean implements Serializable {

    @SerializedName("automatic_renewal")
    private Boolean automaticRenewal;

    @SerializedName("contract_type")
    private ContractType contractType;

    @SerializedName("store")
    private Integer store;

    @SerializedName("end_date")
    private String endDate;

    /**
     * Boxed Boolean with no null fallback, so code testing it as if (getCanPost()) throws
     * NullPointerException when can_post is missing.
     */
    @SerializedName("can_post")
    private Boolean canPost;

    @SerializedName("start_date")
    private String startDate;

    public ContractType getContractType() {
        return contractType;
    }

    public void setContractType(ContractType contractType) {
        this.contractType = contractType;
    }

    public Boolean getCanPost() {
        return canPost;
    }

    public void setCanPost(Boolean canPost) {
        this.canPost = canPost;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Boolean getAutomaticRenewal() {
        return automaticRenewal;
    }

    public void setAutomaticRenewal(Boolean automaticRenewal) {
        this.automaticRenewal = automaticRenewal;
    }

    public Integer getStore() {
        return store;
    }

    public void setStore(Integer store) {
        this.store = store;
    }

    /**
     * Non-static inner class, so code outside the bean creates it as outer.new ContractType(),
     * each such instance keeps a reference to its enclosing bean, and Java serialization writes
     * that enclosing bean along with it.
     */
    public class ContractType implements Serializable {

        @SerializedName("monthly_fee")
        private Double monthlyFee;

        /**
         * Number of deals the plan allows; stays null when allowed_deals is absent rather than
         * falling back to zero.
         */
        @SerializedName("allowed_deals")
        private Integer allowedDeals;

        @SerializedName("description")
        private String description;

        @SerializedName("max_distance")
        private Integer maxDistance;

        @SerializedName("brand_level")
        private Boolean brandLevel;

        @SerializedName("is_chat_available")
        private Boolean isChatAvailable;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Double getMonthlyFee() {
            return monthlyFee;
        }

        public void setMonthlyFee(Double monthlyFee) {
            this.monthlyFee = monthlyFee;
        }

        public Integer getAllowedDeals() {
            return allowedDeals;
        }

        public void setAllowedDeals(Integer allowedDeals) {
            this.allowedDeals = allowedDeals;
        }

        public Integer getMaxDistance() {
            return maxDistance;
        }

        public void setMaxDistance(Integer maxDistance) {
            this.maxDistance = maxDistance;
        }

        public Boolean getBrandLevel() {
            return brandLevel;
        }

        public void setBrandLevel(Boolean brandLevel) {
            this.brandLevel = brandLevel;
        }

        public Boolean getIsChatAvailable() {
            return isChatAvailable;
        }

        public void setIsChatAvailable(Boolean isChatAvailable) {
            this.isChatAvailable = isChatAvailable;
        }
    }

}
