package com.galderix.f2d.api.request;

/**
 * Body of the chat read call. The call is declared in UserService but never made, so no field is
 * set anywhere.
 */
public class ReadChat
{
}
