/*
 * Gson model of a message sender: id, profile image, and first and last name, each read from its
 * own JSON key.
 */
package com.galderix.f2d.api.response.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user who sent a message.
 */
public class SenderDetails {

    /**
     * Boxed, so it stays null when the sender has no id key.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("profile_image")
    @Expose
    private String profileImage;

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Integer getId() {
        return id;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
