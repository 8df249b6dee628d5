// Stand-in for com.facebook.ProfileTracker of the Facebook SDK: while tracking (from its creation
// until stopTracking), hears every change of the current profile.
package com.facebook;

public abstract class ProfileTracker {

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!Profile.trackers.contains(this))
            Profile.trackers.add(this);
    }

    public void stopTracking() {
        Profile.trackers.remove(this);
    }
}
