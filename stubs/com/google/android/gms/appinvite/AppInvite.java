// Stand-in for com.google.android.gms.appinvite.AppInvite of Google Play services: the App Invite
// API to add to a GoogleApiClient, and the AppInviteApi that reads invitations.
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public class AppInvite {

    public static final Api API = new Api();

    public static final AppInviteApi AppInviteApi = new AppInviteApi();
}
