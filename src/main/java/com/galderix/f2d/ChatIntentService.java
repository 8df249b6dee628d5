/*
 * Runs on the IntentService worker thread. An intent carrying the offline action and a token extra
 * triggers one authorized, synchronous fetch of offline chats, and each returned chat becomes its
 * own notification. One static counter supplies both the notification id and the PendingIntent
 * request code, so every chat gets its own notification and tap target instead of replacing the
 * previous one.
 */
package com.galderix.f2d;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.deals.OfflineChatResponse;

import java.io.IOException;

import retrofit2.Response;

/**
 * Started by F2DMainActivity when it pauses: fetches the user's offline chats and posts a
 * notification for each on the "f2dchannel" channel. Tapping one opens F2DMainActivity with the
 * extras its splash reads (dealid, roomid, room, senderid).
 */
public class ChatIntentService extends IntentService {

    private static final String ACTION_OFFLINE = "com.galderix.f2d.action.offline";
    private static final String EXTRA_TOKEN = "com.galderix.f2d.extra.token";
    private static final String CHANNEL_ID = "f2dchannel";

    /**
     * This counter is shared by every showNotification call and is not reset while the process
     * lives. It starts at 0, so the pre-increment makes the first id 1.
     */
    private static int notificationId = 0;

    public ChatIntentService() {
        super("ChatIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one with any other action, is ignored, so only intents built with
        // ACTION_OFFLINE do any work.
        if (intent == null || !ACTION_OFFLINE.equals(intent.getAction())) {
            return;
        }
        String token = intent.getStringExtra(EXTRA_TOKEN);
        // Without a token no authorized call can be made, so nothing is fetched.
        if (token == null) {
            return;
        }
        try {
            // This runs on the service's worker thread, so the call is made synchronously.
            Response<OfflineChatResponse> response = new UserAdapter().getDataService(token).getOfflineChat().execute();
            // A failed status, a null body or null results posts nothing, and an empty list posts
            // nothing as well.
            if (response.isSuccessful() && response.body() != null && response.body().getResults() != null) {
                for (OfflineChatResponse.OfflineChat chat : response.body().getResults()) {
                    showNotification(chat);
                }
            }
        } catch (IOException e) {
            // A network or I/O failure is only logged, and no retry follows.
            Log.e("F2D", "offline chats failed: " + e.getMessage());
        }
    }

    private void showNotification(OfflineChatResponse.OfflineChat chat) {
        int id = ++notificationId;
        Intent intent = new Intent(this, F2DMainActivity.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
        // existing F2DMainActivity instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("dealid", chat.getDeal());
        intent.putExtra("roomid", chat.getRoomid());
        intent.putExtra("room", chat.getRoom());
        intent.putExtra("senderid", chat.getSender());
        // Using the id as the request code keeps these PendingIntents distinct. With a shared
        // code, FLAG_UPDATE_CURRENT would give earlier notifications the latest chat's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(chat.getMessage())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(this).notify(id, builder.build());
    }
}
