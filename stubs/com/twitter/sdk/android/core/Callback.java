// Stand-in for com.twitter.sdk.android.core.Callback of Twitter Kit: the outcome of a sign-in or
// of an API call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
