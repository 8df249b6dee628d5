package com.galderix.f2d.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login body: either email and password, or a Facebook or Twitter id with its token. Unset fields
 * stay null and are left out of the JSON.
 */
public class LoginUserRequest
{
    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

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

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setPassword(String password)
    {
        this.password = password;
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
}
