// Stand-in for com.twitter.sdk.android.core.TwitterCore of Twitter Kit: keeps the active session
// (set by a sign-in) and gives the API client for it.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private TwitterSession activeSession;

    public static synchronized TwitterCore getInstance() {
        if (instance == null)
            instance = new TwitterCore();
        return instance;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public synchronized TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
