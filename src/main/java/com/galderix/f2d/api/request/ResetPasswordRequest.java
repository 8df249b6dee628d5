/*
 * This body has one unannotated field, so Gson uses "email" as its key.
 */
package com.galderix.f2d.api.request;

public class ResetPasswordRequest
{
    String email;

    public void setEmail(String email)
    {
        this.email = email;
    }
}
