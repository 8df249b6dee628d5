package com.galderix.f2d.api.request;

/**
 * Offline chat notification, sent and answered in the same shape. The fields are unannotated, so
 * their names are the keys.
 */
public class SendNotification
{
    String message;
    String deal;
    String user;
    String roomid;
    String room;

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setDeal(String deal)
    {
        this.deal = deal;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public void setRoomid(String roomid)
    {
        this.roomid = roomid;
    }

    public void setRoom(String room)
    {
        this.room = room;
    }
}
