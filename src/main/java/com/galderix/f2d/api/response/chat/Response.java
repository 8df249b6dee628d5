/*
 * Gson model of a chat record. It ties an id to a Channel and SenderDetails, with created and
 * updated timestamps, muted, active, participation and read flags, a participant id and a last
 * viewed value. Every field is boxed or an object, so any missing key reads as null. The class has
 * only plain accessors and no logic.
 */
package com.galderix.f2d.api.response.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("channel")
    @Expose
    private Channel channel;
    @SerializedName("sender_details")
    @Expose
    private SenderDetails senderDetails;
    /**
     * Both timestamps stay raw strings, and nothing here parses them, so their format is whatever
     * the JSON supplies.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * This is Boolean rather than boolean, so null means the key was absent. Using it directly in
     * a condition unboxes it and throws NullPointerException.
     */
    @SerializedName("muted")
    @Expose
    private Boolean muted;
    /**
     * Typed as Object, so Gson stores whatever JSON shape arrives: a string as String, a number as
     * Double, an object as a Map, or null. Callers must check its type before use.
     */
    @SerializedName("last_viewed")
    @Expose
    private Object lastViewed;
    @SerializedName("active")
    @Expose
    private Boolean active;
    /**
     * The Java name drops the is_ prefix of the key is_my_deal_participation, and its accessors
     * are getIsMyDealParticipation and setIsMyDealParticipation.
     */
    @SerializedName("is_my_deal_participation")
    @Expose
    private Boolean isMyDealParticipation;
    /**
     * Integer id of the participant, null when the key is absent.
     */
    @SerializedName("participant")
    @Expose
    private Integer participant;
    /**
     * Annotation order has no effect. The field keeps the JSON spelling, which is why its
     * accessors are getIs_read and setIs_read.
     */
    @Expose
    @SerializedName("is_read")
    private Boolean is_read;

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The channel
     */
    public Channel getChannel() {
        return channel;
    }

    /**
     * 
     * @param channel
     *     The channel
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * 
     * @return
     *     The senderDetails
     */
    public SenderDetails getSenderDetails() {
        return senderDetails;
    }

    /**
     * 
     * @param senderDetails
     *     The sender_details
     */
    public void setSenderDetails(SenderDetails senderDetails) {
        this.senderDetails = senderDetails;
    }

    /**
     * 
     * @return
     *     The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * 
     * @param createdAt
     *     The created_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * 
     * @return
     *     The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * 
     * @param updatedAt
     *     The updated_at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * 
     * @return
     *     The muted
     */
    public Boolean getMuted() {
        return muted;
    }

    /**
     * 
     * @param muted
     *     The muted
     */
    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    /**
     * 
     * @return
     *     The lastViewed
     */
    public Object getLastViewed() {
        // Returns the raw object as Gson stored it, with no conversion.
        return lastViewed;
    }

    /**
     * 
     * @param lastViewed
     *     The last_viewed
     */
    public void setLastViewed(Object lastViewed) {
        this.lastViewed = lastViewed;
    }

    /**
     * 
     * @return
     *     The active
     */
    public Boolean getActive() {
        return active;
    }

    /**
     * 
     * @param active
     *     The active
     */
    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * 
     * @return
     *     The isMyDealParticipation
     */
    public Boolean getIsMyDealParticipation() {
        return isMyDealParticipation;
    }

    /**
     * 
     * @param isMyDealParticipation
     *     The is_my_deal_participation
     */
    public void setIsMyDealParticipation(Boolean isMyDealParticipation) {
        this.isMyDealParticipation = isMyDealParticipation;
    }

    /**
     * 
     * @return
     *     The participant
     */
    public Integer getParticipant() {
        return participant;
    }

    /**
     * 
     * @param participant
     *     The participant
     */
    public void setParticipant(Integer participant) {
        this.participant = participant;
    }

    /**
     * Returns null when is_read was missing, so compare with Boolean.TRUE.equals instead of
     * unboxing.
     */
    public Boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(Boolean is_read) {
        this.is_read = is_read;
    }
}
