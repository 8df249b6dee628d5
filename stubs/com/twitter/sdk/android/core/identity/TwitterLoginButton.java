// Stand-in for com.twitter.sdk.android.core.identity.TwitterLoginButton of Twitter Kit: a button
// labelled "Twitter" whose click signs in through TwitterAuthClient and answers the callback set
// with setCallback.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private final TwitterAuthClient authClient = new TwitterAuthClient();
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Twitter");
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    authClient.authorize(callback);
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }
}
