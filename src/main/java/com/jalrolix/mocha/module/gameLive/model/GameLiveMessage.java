package com.jalrolix.mocha.module.gameLive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message of the live game topic, posted on the EventBus as it arrives. Type 6 is the frequent
 * kind that is not written to the log.
 */
public class GameLiveMessage implements Serializable {
    @SerializedName("type")
    private int type;
    @SerializedName("content")
    private String content;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
