/*
 * Carries a deal price with user and retailer agreement flags and an is_user flag. The fields use
 * snake_case names, and the accessors are built from those names.
 */
package com.galderix.f2d.api.request;

public class DealRequest
{
    private double deal_price;
    private boolean user_agreed;
    private boolean retailer_agreed;
    private boolean is_user;

    /**
     * The doubled Is comes from the boolean getter prefix plus the field name is_user.
     */
    public boolean isIs_user()
    {
        return is_user;
    }

    public void setIs_user(boolean is_user)
    {
        this.is_user = is_user;
    }

    public double getDeal_price()
    {
        return deal_price;
    }

    public void setDeal_price(double deal_price)
    {
        this.deal_price = deal_price;
    }

    public boolean isUser_agreed()
    {
        return user_agreed;
    }

    public void setUser_agreed(boolean user_agreed)
    {
        this.user_agreed = user_agreed;
    }

    public boolean isRetailer_agreed()
    {
        return retailer_agreed;
    }

    public void setRetailer_agreed(boolean retailer_agreed)
    {
        this.retailer_agreed = retailer_agreed;
    }
}
