package com.galderix.f2d.api.response.deals;

/**
 * Only the parameter type of the chat list's unused addItem; no member of it is read.
 */
public class DealChatBean {
}
