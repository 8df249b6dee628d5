/*
 * Holds three integer ids (store, user and retailer), each zero until set. Only store can be read
 * back, because user and retailer have setters but no getters.
 */
package com.galderix.f2d.api.request;

import java.io.Serializable;

public class AddFavoriteRetailerRequest implements Serializable
{

    private int store;
    private int user;
    private int retailer;

    public int getStore()
    {
        return store;
    }

    public void setStore(int store)
    {
        this.store = store;
    }

    public void setUser(int user)
    {
        this.user = user;
    }

    public void setRetailer(int retailer)
    {
        this.retailer = retailer;
    }
}
