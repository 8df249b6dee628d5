// Stand-in for com.google.android.gms.appinvite.AppInviteReferral of Google Play services: the deep
// link of an invitation intent (its data URI), or null when it has none.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {

    public static String getDeepLink(Intent intent) {
        if (intent == null || intent.getData() == null)
            return null;
        return intent.getData().toString();
    }
}
