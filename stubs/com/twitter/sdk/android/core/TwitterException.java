// Stand-in for com.twitter.sdk.android.core.TwitterException of Twitter Kit: a failed sign-in or
// call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
