// Stand-in for com.facebook.AccessTokenTracker of the Facebook SDK: tracks from its creation and
// hears every change of the current access token.
package com.facebook;

public abstract class AccessTokenTracker {

    public AccessTokenTracker() {
        AccessToken.trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
