/*
 * Maps a new-deal JSON payload onto fields through Gson, using boxed numbers so absent keys stay
 * null rather than zero. The image and both dates are left as Object, so their shape is whatever
 * Gson builds from the JSON, and callers convert them themselves.
 */
package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.SerializedName;

public class NewDealResponse
{

    @SerializedName("retailer")
    private Integer retailer;

    @SerializedName("title")
    private String title;

    @SerializedName("category")
    private String category;

    @SerializedName("description")
    private String description;

    /**
     * Boxed Double, so a missing price_from stays null and unboxing it into a double throws
     * NullPointerException; the same holds for priceTo, discount, retailer and count.
     */
    @SerializedName("price_from")
    private Double priceFrom;

    @SerializedName("price_to")
    private Double priceTo;

    @SerializedName("discount")
    private Double discount;

    /**
     * Object-typed: Gson stores a JSON string as a String, an object as a map and an array as a
     * list, so the runtime type depends on what the server sends.
     */
    @SerializedName("product_image")
    private Object productImage;
    @SerializedName("count")
    private Integer count;

    /**
     * Same open typing as productImage; no date parsing happens here, so any format conversion
     * falls to the caller.
     */
    @SerializedName("expiry_date")
    private Object expiryDate;

    @SerializedName("start_date")
    private Object startDate;

    public Integer getRetailer() {
        return retailer;
    }

    public void setRetailer(Integer retailer) {
        this.retailer = retailer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getPriceTo() {
        return priceTo;
    }

    public void setPriceTo(Double priceTo) {
        this.priceTo = priceTo;
    }

    public Double getPriceFrom() {
        return priceFrom;
    }

    public void setPriceFrom(Double priceFrom) {
        this.priceFrom = priceFrom;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Object getProductImage() {
        return productImage;
    }

    public void setProductImage(Object productImage) {
        this.productImage = productImage;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Object getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Object expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Object getStartDate() {
        return startDate;
    }

    public void setStartDate(Object startDate) {
        this.startDate = startDate;
    }

}
