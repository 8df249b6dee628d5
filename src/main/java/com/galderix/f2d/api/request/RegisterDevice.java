package com.galderix.f2d.api.request;

/**
 * The fields are unannotated, so their names are the keys, as in UnRegisterDevice.
 */
public class RegisterDevice
{
    String token;
    String platform;

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }
}
