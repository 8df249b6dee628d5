package com.galderix.f2d.api.response.chat;

import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat room as named in a chat list entry.
 */
public class Channel {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("deal")
    @Expose
    private ConsumerDealsBean.Deal deal;

    public Integer getId() {
        return id;
    }

    public ConsumerDealsBean.Deal getDeal() {
        return deal;
    }
}
