/*
 * Gson model of one chat message with its nested SenderDetails; each of the five fields is bound
 * to its JSON key by @SerializedName.
 */
package com.galderix.f2d.api.response.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One chat message: its room (channel number), the sender, the text (already decoded) and when it
 * was sent.
 */
public class Message {

    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * Holds only the room number as an Integer, not a Channel object; null if absent.
     */
    @SerializedName("channel")
    @Expose
    private Integer channel;

    @SerializedName("sender")
    @Expose
    private SenderDetails sender;

    @SerializedName("content")
    @Expose
    private String content;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public Integer getId() {
        return id;
    }

    public Integer getChannel() {
        return channel;
    }

    public SenderDetails getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * The only setter, so createdAt is the one field that can be replaced after parsing.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
