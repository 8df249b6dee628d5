// Stand-in for com.google.android.gms.appinvite.AppInviteApi of Google Play services. The
// invitation is the activity's launch data: it succeeds when the activity was started with a data
// URI (which is then the deep link) and the client holds AppInvite.API; otherwise it reports no
// invitation. The stand-in never launches the deep link itself, so autoLaunchDeepLink changes
// nothing.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {

    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                  boolean autoLaunchDeepLink) {
        Uri deepLink = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (deepLink == null || !client.hasApi(AppInvite.API))
            return new PendingResult<>(new AppInviteInvitationResult(new Status(1), null));
        Intent invitationIntent = new Intent(Intent.ACTION_VIEW, deepLink);
        return new PendingResult<>(new AppInviteInvitationResult(new Status(0), invitationIntent));
    }
}
