/*
 * Carries two integer ids, deal and user_deal, for starting a chat. Both stay zero when unset, and
 * the class implements Serializable.
 */
package com.galderix.f2d.api.request;

import java.io.Serializable;

public class InitiateChatRequest implements Serializable
{

    private int deal;
    private int user_deal;

    public int getUser_deal()
    {
        return user_deal;
    }

    public void setUser_deal(int user_deal)
    {
        this.user_deal = user_deal;
    }


    public void setDeal(int deal)
    {
        this.deal = deal;
    }

    public int getDeal()
    {
        return deal;
    }
}
