// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient of Twitter Kit.
// authorize signs in, on the main looper, the account given by the system properties (see
// com.twitter.sdk.android.core.TwitterAccount) with the token and secret in f2d.twitter.token and
// f2d.twitter.secret or else new random ones, makes it TwitterCore's active session and answers
// success; with no account set it answers failure.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAccount;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    public void authorize(final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TwitterAccount account = TwitterAccount.fromSystemProperties();
                if (account == null) {
                    callback.failure(new TwitterException("No Twitter account to sign in"));
                    return;
                }
                TwitterAuthToken authToken = new TwitterAuthToken(
                        System.getProperty("f2d.twitter.token", UUID.randomUUID().toString()),
                        System.getProperty("f2d.twitter.secret", UUID.randomUUID().toString()));
                TwitterSession session = new TwitterSession(authToken, account.getId(), account.getName());
                TwitterCore.getInstance().setActiveSession(session);
                callback.success(new Result<>(session));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // authorize answers without a sign-in activity, so no activity result is ever pending here.
    }
}
