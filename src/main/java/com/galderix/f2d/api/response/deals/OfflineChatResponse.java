package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The chat messages that reached the user while the app was away, in a "results" list.
 */
public class OfflineChatResponse {

    @SerializedName("results")
    @Expose
    private List<OfflineChat> results;

    public List<OfflineChat> getResults() {
        return results;
    }

    /**
     * One message as sent with SendNotification: its text, deal, room (roomid and room number)
     * and the id of the user who sent it. All are strings, as the notification extras are.
     */
    public static class OfflineChat {

        @SerializedName("message")
        @Expose
        private String message;

        @SerializedName("deal")
        @Expose
        private String deal;

        @SerializedName("roomid")
        @Expose
        private String roomid;

        @SerializedName("room")
        @Expose
        private String room;

        @SerializedName("sender")
        @Expose
        private String sender;

        public String getMessage() {
            return message;
        }

        public String getDeal() {
            return deal;
        }

        public String getRoomid() {
            return roomid;
        }

        public String getRoom() {
            return room;
        }

        public String getSender() {
            return sender;
        }
    }
}
