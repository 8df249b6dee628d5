// Stand-in for com.facebook.login.LoginManager of the Facebook SDK. Login signs in the account
// given by the system properties (see com.facebook.FacebookAccount), granting the permissions
// asked for, with the token in f2d.facebook.token or else a new random one. As with the real
// login screen, the outcome comes back later, on the main looper, as an activity result of the
// fragment; the fragment hands it to its CallbackManager, which answers the registered callback:
// onSuccess, or onCancel when no account is set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xFB01;
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogIn(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        FacebookAccount account = FacebookAccount.fromSystemProperties();
        final Intent data = new Intent();
        final int resultCode;
        if (account != null) {
            data.putExtra(EXTRA_TOKEN, System.getProperty("f2d.facebook.token", UUID.randomUUID().toString()));
            data.putExtra(EXTRA_USER_ID, account.getId());
            data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
            resultCode = Activity.RESULT_OK;
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded())
                    fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
            }
        });
    }

    private boolean finishLogIn(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID),
                    new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS)));
            AccessToken.setCurrentAccessToken(accessToken);
            Profile.fetchProfileForCurrentAccessToken();
            callback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login failed"));
        }
        return true;
    }
}
