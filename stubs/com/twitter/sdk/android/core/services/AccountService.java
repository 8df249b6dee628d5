// Stand-in for com.twitter.sdk.android.core.services.AccountService of Twitter Kit.
// verifyCredentials answers, on the main looper, the session's user (email and profile image URL)
// while the system properties still give that account, and a failure otherwise. The stand-in's
// user has no entities or status, so the two flags change nothing.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAccount;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TwitterAccount account = TwitterAccount.fromSystemProperties();
                if (session == null || account == null || account.getId() != session.getUserId()) {
                    callback.failure(new TwitterException("Not signed in"));
                } else {
                    callback.success(new Result<>(new User(account.getEmail(), account.getProfileImageUrl())));
                }
            }
        });
    }
}
