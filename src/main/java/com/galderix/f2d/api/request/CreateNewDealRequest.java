/*
 * Builds the body for creating a deal. Gson writes each field under its SerializedName key, so
 * renaming a Java field leaves the JSON unchanged. Prices, discount, count and dates are kept as
 * strings. The three money setters turn a decimal comma into a dot before storing. brandLevel,
 * distance, promotion and store can be set but never read back here.
 */
package com.galderix.f2d.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateNewDealRequest
{

    @SerializedName("is_brand_level")
    private boolean brandLevel;

    @SerializedName("distance")
    private int distance;

    /**
     * This field is set through setPromotionType, not a setter named after the field, and goes out
     * under the key promotion_type.
     */
    @SerializedName("promotion_type")
    private String promotion;

    @SerializedName("store")
    private String store;

    @SerializedName("user")
    private String user;

    @SerializedName("title")
    private String title;

    @SerializedName("category")
    private String category;

    @SerializedName("description")
    private String description;

    /**
     * Stored as strings rather than numbers, so the value is sent exactly as typed once its comma
     * is normalised.
     */
    @SerializedName("price_to")
    private String priceTo;

    @SerializedName("price_from")
    private String priceFrom;

    @SerializedName("discount")
    private String discount;

    @SerializedName("product_image")
    private String productImage;

    @SerializedName("is_chat")
    private boolean isChat;

    /**
     * The Java name isDealing differs from its JSON key is_deal_allowed, so search by key when
     * tracing this flag.
     */
    @SerializedName("is_deal_allowed")
    private boolean isDealing;

    @SerializedName("count")
    private String count;

    /**
     * Both dates are passed through unchanged, with no parsing or format check here.
     */
    @SerializedName("expiry_date")
    private String expiryDate;

    @SerializedName("start_date")
    private String startDate;

    public void setBrandLevel(boolean brandLevel)
    {
        this.brandLevel = brandLevel;
    }

    public void setDistance(int distance)
    {
        this.distance = distance;
    }

    public void setPromotionType(String promotion)
    {
        this.promotion = promotion;
    }

    public void setStore(String store)
    {
        this.store = store;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getPriceTo()
    {
        return priceTo;
    }

    /**
     * Replaces every comma with a dot, so "12,50" is stored as "12.50" and "12.50" is kept as is.
     * The argument must not be null, because contains is called on it first.
     */
    public void setPriceTo(String priceTo)
    {
        if (priceTo.contains(","))
        {
            this.priceTo = priceTo.replace(",", ".");
        }
        else this.priceTo = priceTo;
    }

    public String getPriceFrom()
    {
        return priceFrom;
    }

    public void setPriceFrom(String priceFrom)
    {
        // Same comma-to-dot rule as setPriceTo, e.g. "3,99" becomes "3.99". A null argument throws
        // on contains.
        if (priceFrom.contains(","))
        {
            this.priceFrom = priceFrom.replace(",", ".");
        }
        else this.priceFrom = priceFrom;
    }

    public String getDiscount()
    {
        return discount;
    }

    public void setDiscount(String discount)
    {
        // Same normalisation for the discount, so "15,5" is stored as "15.5". A null argument
        // throws on contains.
        if (discount.contains(","))
        {
            this.discount = discount.replace(",", ".");
        }
        else this.discount = discount;
    }

    public String getProductImage()
    {
        return productImage;
    }

    public void setProductImage(String productImage)
    {
        this.productImage = productImage;
    }

    public String getCount()
    {
        return count;
    }

    public void setCount(String count)
    {
        this.count = count;
    }

    public String getExpiryDate()
    {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public boolean isChat()
    {
        return isChat;
    }

    public void setChat(boolean chat)
    {
        isChat = chat;
    }

    public boolean isDealing()
    {
        return isDealing;
    }

    public void setDealing(boolean dealing)
    {
        isDealing = dealing;
    }
}
