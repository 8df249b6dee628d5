/*
 * Gson model of a chat reply holding a command string and a single Message under the response key.
 * Its setter replaces a null message with an empty one.
 */
package com.galderix.f2d.api.response.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageResponse
{
    @SerializedName("command")
    @Expose
    private String command;
    @SerializedName("response")
    @Expose
    private Message response;

    /**
     * 
     * @return
     *     The command
     */
    public String getCommand() {
        return command;
    }

    /**
     * 
     * @param command
     *     The command
     */
    public void setCommand(String command) {
        this.command = command;
    }

    /**
     *
     * @return
     *     The response
     */
    public Message getResponse() {
        return response;
    }

    /**
     *
     * @param response
     *     The response
     */
    public void setResponse(Message response)
    {
        // A null argument is replaced by a new Message with createdAt set to null, so getResponse
        // returns non-null after this setter runs. Gson fills fields by reflection and bypasses
        // this setter, so a parsed null stays null.
        if(response == null)
        {
            Message newMessage = new Message();
            newMessage.setCreatedAt(null);
            this.response = newMessage;
        }
        else this.response = response;
    }

}
