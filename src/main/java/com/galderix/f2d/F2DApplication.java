package com.galderix.f2d;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.chat.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide state. The signed-in profile is kept in the app's SharedPreferences as JSON, so
 * a restart stays signed in; launchBean caches it.
 */
public class F2DApplication extends Application {

    private static final String KEY_USER_PROFILE = "user_profile";

    private static F2DApplication instance;
    private static boolean activityVisible;
    private static String lattitude;
    private static String longitude;

    public static F2DLaunchBean launchBean;
    public static List<Response> myChatResponse = new ArrayList<>();
    public static List<Response> otherChatResponse = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private static SharedPreferences getPreferences() {
        return instance.getSharedPreferences(instance.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Returns the cached profile, else the stored one (null when nobody is signed in).
     */
    public static F2DLaunchBean getUserProfile() {
        if (launchBean == null) {
            String json = getPreferences().getString(KEY_USER_PROFILE, null);
            if (json != null) {
                launchBean = new Gson().fromJson(json, F2DLaunchBean.class);
            }
        }
        return launchBean;
    }

    public static void setUserProfile(F2DLaunchBean bean) {
        launchBean = bean;
        getPreferences().edit().putString(KEY_USER_PROFILE, new Gson().toJson(bean)).commit();
    }

    /**
     * Signs out: the stored profile and the user's saved settings are removed.
     */
    public static void clearPreferences() {
        launchBean = null;
        getPreferences().edit().clear().commit();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void setLattitude(String lattitude) {
        F2DApplication.lattitude = lattitude;
    }

    public static void setLongitude(String longitude) {
        F2DApplication.longitude = longitude;
    }
}
