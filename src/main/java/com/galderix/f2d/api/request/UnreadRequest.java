/*
 * Wraps a single channel string, readable and writable through its accessors.
 */
package com.galderix.f2d.api.request;

public class UnreadRequest
{

    String channel;

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }
}
