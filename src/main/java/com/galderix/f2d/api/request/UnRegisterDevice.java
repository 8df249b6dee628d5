/*
 * Wraps a single token string, readable and writable through its accessors.
 */
package com.galderix.f2d.api.request;

public class UnRegisterDevice
{
    String token;

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }
}
