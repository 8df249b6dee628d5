/*
 * This is a Gson body for the deal PATCH. The price and discount setters turn a decimal comma into
 * a dot before storing. The String fields stay null and are omitted until set. The primitive
 * distance, is_chat and is_deal_allowed fields are always sent, as 0 or false when untouched.
 */
package com.galderix.f2d.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of the deal PATCH: the keys of CreateNewDealRequest without store and product_image.
 */
public class UpdateDealRequest
{
    @SerializedName("user")
    private String user;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("price_from")
    private String priceFrom;

    @SerializedName("price_to")
    private String priceTo;

    @SerializedName("discount")
    private String discount;

    @SerializedName("count")
    private String count;

    @SerializedName("expiry_date")
    private String expiryDate;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("category")
    private String category;

    @SerializedName("promotion_type")
    private String promotion;

    /**
     * An int, so an unset distance goes out as 0.
     */
    @SerializedName("distance")
    private int distance;

    /**
     * A Boolean, set only when the contract allows brand-level deals; otherwise it stays null and
     * the PATCH leaves is_brand_level as it was.
     */
    @SerializedName("is_brand_level")
    private Boolean brandLevel;

    /**
     * A primitive boolean, so a PATCH that never calls setChat sends is_chat as false.
     */
    @SerializedName("is_chat")
    private boolean isChat;

    @SerializedName("is_deal_allowed")
    private boolean isDealing;

    public void setUser(String user)
    {
        this.user = user;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setPriceFrom(String priceFrom)
    {
        // A comma becomes a dot, as in CreateNewDealRequest: "1,99" is sent as "1.99".
        this.priceFrom = priceFrom.replace(",", ".");
    }

    /**
     * As with setPriceFrom, the argument must not be null, since replace is called on it directly.
     */
    public void setPriceTo(String priceTo)
    {
        this.priceTo = priceTo.replace(",", ".");
    }

    /**
     * Discount gets the same comma-to-dot change, so "15,5" goes out as "15.5".
     */
    public void setDiscount(String discount)
    {
        this.discount = discount.replace(",", ".");
    }

    public void setCount(String count)
    {
        this.count = count;
    }

    public void setExpiryDate(String expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    /**
     * The value is stored under promotion_type; the setter's name follows the key rather than the
     * field.
     */
    public void setPromotionType(String promotion)
    {
        this.promotion = promotion;
    }

    public void setDistance(int distance)
    {
        this.distance = distance;
    }

    /**
     * Boxes the value, so after this call is_brand_level is sent even when false.
     */
    public void setBrandLevel(boolean brandLevel)
    {
        this.brandLevel = brandLevel;
    }

    public void setChat(boolean chat)
    {
        isChat = chat;
    }

    /**
     * Fills the field sent as is_deal_allowed.
     */
    public void setDealing(boolean dealing)
    {
        isDealing = dealing;
    }
}
