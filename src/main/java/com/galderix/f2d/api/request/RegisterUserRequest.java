/*
 * This is a Gson request body for registration and profile updates. Each field maps to a
 * snake_case JSON key through SerializedName, and the setters are the only way to fill it.
 */
package com.galderix.f2d.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of both register and the profile PATCH. Every field starts as null and Gson leaves nulls
 * out, so a PATCH sends only what was set. The three preference fields are comma-separated ids.
 */
public class RegisterUserRequest
{
    /**
     * Expose matters only for a Gson built with excludeFieldsWithoutExposeAnnotation. Every field
     * here carries it, so either Gson setup serializes all of them.
     */
    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    /**
     * An Integer rather than int, so an untouched radius stays null and is left out instead of
     * being sent as 0.
     */
    @SerializedName("search_radius")
    @Expose
    private Integer radius;

    /**
     * A Boolean for the same reason: an unset status is omitted rather than sent as false.
     */
    @SerializedName("online_status")
    @Expose
    private Boolean online_status;

    /**
     * The social login keys match those in LoginUserRequest.
     */
    @SerializedName("facebook_id")
    @Expose
    private String facebook_id;

    @SerializedName("facebook_token")
    @Expose
    private String facebook_token;

    @SerializedName("twitter_id")
    @Expose
    private String twitter_id;

    @SerializedName("twitter_token")
    @Expose
    private String twitter_token;

    @SerializedName("interested_categories")
    @Expose
    private String interestedCategories;

    /**
     * The field's spelling differs from the key; only the SerializedName value reaches the JSON.
     */
    @SerializedName("interested_promotion_type")
    @Expose
    private String intrestedPromotions;

    @SerializedName("preferred_retailer")
    @Expose
    private String preferredRetailer;

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Autoboxes the int, so once this is called search_radius is sent, even when it is 0.
     */
    public void setRadius(int radius)
    {
        this.radius = radius;
    }

    /**
     * Once called, online_status is sent even when false.
     */
    public void setOnline_status(boolean online_status)
    {
        this.online_status = online_status;
    }

    public void setFacebook_id(String facebook_id)
    {
        this.facebook_id = facebook_id;
    }

    public void setFacebook_token(String facebook_token)
    {
        this.facebook_token = facebook_token;
    }

    public void setTwitter_id(String twitter_id)
    {
        this.twitter_id = twitter_id;
    }

    public void setTwitter_token(String twitter_token)
    {
        this.twitter_token = twitter_token;
    }

    public void setInterestedCategories(String interestedCategories)
    {
        this.interestedCategories = interestedCategories;
    }

    public void setIntrestedPromotions(String intrestedPromotions)
    {
        this.intrestedPromotions = intrestedPromotions;
    }

    public void setPreferredRetailer(String preferredRetailer)
    {
        this.preferredRetailer = preferredRetailer;
    }
}
