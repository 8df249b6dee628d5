// Stand-in for com.twitter.sdk.android.core.models.User of Twitter Kit: a user's email and profile
// image URL.
package com.twitter.sdk.android.core.models;

public class User {

    public final String email;
    public final String profileImageUrl;

    public User(String email, String profileImageUrl) {
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }
}
