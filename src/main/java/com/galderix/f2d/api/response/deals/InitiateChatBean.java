package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The chat room of a deal: id is the room's number (the chat channel), roomid the same id as a
 * string, used in the confirm_deal paths.
 */
public class InitiateChatBean {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("roomid")
    @Expose
    private String roomId;

    public Integer getId() {
        return id;
    }

    public String getRoomId() {
        return roomId;
    }
}
