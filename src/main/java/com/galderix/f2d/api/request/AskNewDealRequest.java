package com.galderix.f2d.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * A consumer's deal request. The prices are set only when entered, so an unset price stays null
 * and is left out. category holds comma-separated category ids, e.g. "3,7".
 */
public class AskNewDealRequest
{
    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("price_from")
    private String priceFrom;

    @SerializedName("price_to")
    private String priceTo;

    @SerializedName("category")
    private String category;

    @SerializedName("is_available")
    private boolean isAvailable;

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
        this.priceFrom = priceFrom;
    }

    public void setPriceTo(String priceTo)
    {
        this.priceTo = priceTo;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setIsAvailable(boolean isAvailable)
    {
        this.isAvailable = isAvailable;
    }
}
