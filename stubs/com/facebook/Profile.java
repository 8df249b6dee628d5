// Stand-in for com.facebook.Profile of the Facebook SDK: the signed-in account's profile (id, first
// and last name); the current profile is fetched for the current access token and its changes
// reach every tracking ProfileTracker.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Profile {

    private static Profile currentProfile;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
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

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (!Objects.equals(oldProfile, profile)) {
            for (ProfileTracker tracker : new ArrayList<>(trackers)) {
                // A tracker stopped by an earlier one in this loop hears nothing more.
                if (trackers.contains(tracker))
                    tracker.onCurrentProfileChanged(oldProfile, profile);
            }
        }
    }

    /**
     * Without a current access token the profile is cleared at once; otherwise the token's account
     * becomes the current profile later, on the main looper.
     */
    public static void fetchProfileForCurrentAccessToken() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            setCurrentProfile(null);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The answer is dropped when the token changed in the meantime.
                if (accessToken != AccessToken.getCurrentAccessToken())
                    return;
                FacebookAccount account = FacebookAccount.forUserId(accessToken.getUserId());
                if (account != null)
                    setCurrentProfile(new Profile(account.getId(), account.getFirstName(), account.getLastName()));
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Profile))
            return false;
        Profile other = (Profile) o;
        return Objects.equals(id, other.id) && Objects.equals(firstName, other.firstName)
                && Objects.equals(lastName, other.lastName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, firstName, lastName);
    }
}
