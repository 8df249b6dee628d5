// Stand-in for Twitter Kit (no class of that kit): the Twitter account that the sign-in stand-in
// signs in, read from the system properties f2d.twitter.id (a number), f2d.twitter.name,
// f2d.twitter.email and f2d.twitter.image (profile image URL). Without f2d.twitter.id there is no
// account.
package com.twitter.sdk.android.core;

public class TwitterAccount {

    private final long id;
    private final String name;
    private final String email;
    private final String profileImageUrl;

    private TwitterAccount(long id, String name, String email, String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }

    /**
     * The account given by the system properties, or null when none is set.
     */
    public static TwitterAccount fromSystemProperties() {
        String id = System.getProperty("f2d.twitter.id");
        if (id == null || id.isEmpty())
            return null;
        return new TwitterAccount(Long.parseLong(id), System.getProperty("f2d.twitter.name"),
                System.getProperty("f2d.twitter.email"), System.getProperty("f2d.twitter.image"));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
