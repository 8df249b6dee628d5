/*
 * Gson model of a chat reply: a command string and a list of Message objects under the response
 * key. Both fields carry @Expose, so they are kept even by a Gson instance that skips unexposed
 * fields.
 */
package com.galderix.f2d.api.response.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListMessageResponse
{
    @SerializedName("command")
    @Expose
    private String command;
    @SerializedName("response")
    @Expose
    private List<Message> response;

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
    public List<Message> getResponse() {
        // Returns the stored list itself without copying it. It is null when the response key was
        // missing from the JSON.
        return response;
    }

    /**
     * 
     * @param response
     *     The response
     */
    public void setResponse(List<Message> response) {
        this.response = response;
    }

}
