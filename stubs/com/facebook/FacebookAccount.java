// Stand-in for the Facebook SDK (no class of that SDK): the Facebook account that the login
// stand-in signs in, read from the system properties f2d.facebook.id, f2d.facebook.first_name,
// f2d.facebook.last_name and f2d.facebook.email. Without f2d.facebook.id there is no account.
package com.facebook;

public class FacebookAccount {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;

    private FacebookAccount(String id, String firstName, String lastName, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    /**
     * The account given by the system properties, or null when none is set.
     */
    public static FacebookAccount fromSystemProperties() {
        String id = System.getProperty("f2d.facebook.id");
        if (id == null || id.isEmpty())
            return null;
        return new FacebookAccount(id, System.getProperty("f2d.facebook.first_name"),
                System.getProperty("f2d.facebook.last_name"), System.getProperty("f2d.facebook.email"));
    }

    /**
     * The account with this user id, or null when the properties now name another account or none.
     */
    public static FacebookAccount forUserId(String userId) {
        FacebookAccount account = fromSystemProperties();
        if (account != null && account.getId().equals(userId))
            return account;
        return null;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
