/*
 * Groups retailer results with a selection flag, letting callers build the list one retailer at a
 * time with addRetailer or replace it wholesale.
 */
package com.galderix.f2d.api.response.deals;

import com.galderix.f2d.api.response.preferences.RetailerBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper Object for Retailer List
 */

public class RetailerListBean implements Serializable {

    private boolean selected;
    private RetailerBean.Result result;
    /**
     * Starts as an empty list so addRetailer works on a fresh instance; after setRetailers(null),
     * addRetailer throws NullPointerException.
     */
    private List<RetailerBean.Result> retailers = new ArrayList<>();


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public RetailerBean.Result getResult() {
        return result;
    }

    public void setResult(RetailerBean.Result result) {
        this.result = result;
    }

    public List<RetailerBean.Result> getRetailers() {
        return retailers;
    }

    /**
     * Stores the caller's list itself, so later changes through either reference show up in both.
     */
    public void setRetailers(List<RetailerBean.Result> retailers) {
        this.retailers = retailers;
    }

    public void addRetailer(RetailerBean.Result retailer){
        retailers.add(retailer);
    }

    @Override
    public String toString() {
        return "RetailerListBean{" +
                "result=" + result +
                ", retailers=" + retailers +
                ", selected=" + selected +
                '}';
    }
}
