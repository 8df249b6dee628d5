/*
 * Holds one deal-chat record read from JSON by Gson, mapping snake_case keys such as created_at
 * and deal_price onto camelCase fields behind plain getters and setters. Timestamps and the user,
 * retailer and deal references are kept as raw strings with no parsing. Only the two agreement
 * getters change what was stored.
 */
package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.SerializedName;

public class DealChatDeatilsBean {

    @SerializedName("id")
    private Integer id;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("roomid")
    private String roomid;

    /**
     * Primitive double, so a response without deal_price leaves 0.0 rather than null, and callers
     * cannot tell a missing price from a zero one.
     */
    @SerializedName("deal_price")
    private double dealPrice;

    @SerializedName("user_agreed")
    private Boolean userAgreed;

    @SerializedName("retailer_agreed")
    private Boolean retailerAgreed;

    @SerializedName("real_type")
    private String realType;

    @SerializedName("user")
    private String user;

    @SerializedName("retailer")
    private String retailer;

    @SerializedName("deal")
    private String deal;

    /**
     * Has no SerializedName annotation, so under Gson's default field naming it is matched against
     * the JSON key spelled exactly is_deal_active, and renaming the field would stop it being
     * filled.
     */
    private Boolean is_deal_active;

    public Boolean getIs_deal_active() {
        return is_deal_active;
    }

    public void setIs_deal_active(Boolean is_deal_active) {
        this.is_deal_active = is_deal_active;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public double getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(double dealPrice) {
        this.dealPrice = dealPrice;
    }

    public Boolean getUserAgreed() {
        // Turns a missing or null user_agreed into false, so callers always get a usable Boolean;
        // the setter still accepts and stores null.
        return userAgreed == null ? false : userAgreed;
    }

    public void setUserAgreed(Boolean userAgreed) {
        this.userAgreed = userAgreed;
    }

    public Boolean getRetailerAgreed() {
        // Same null-to-false rule as getUserAgreed, applied to retailer_agreed.
        return retailerAgreed == null ? false : retailerAgreed;
    }

    public void setRetailerAgreed(Boolean retailerAgreed) {
        this.retailerAgreed = retailerAgreed;
    }

    public String getRealType() {
        return realType;
    }

    public void setRealType(String realType) {
        this.realType = realType;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getRetailer() {
        return retailer;
    }

    public void setRetailer(String retailer) {
        this.retailer = retailer;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }
}
