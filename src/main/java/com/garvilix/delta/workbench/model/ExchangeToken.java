/*
 * Gson model for a ticket-exchange result: the new ticket, the user id and an integer duration.
 */
package com.garvilix.delta.workbench.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ExchangeToken {

    @SerializedName("ticket")
    public String ticket;
    @SerializedName("uid")
    public String uid;
    @SerializedName("duration")
    public int duration;

}
