package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A music room the user joined, and whether it is active (1) or left (0).
 */
public class RoomInfo implements Serializable {
    private String roomId;
    private int state;

    public RoomInfo(String roomId, int state) {
        this.roomId = roomId;
        this.state = state;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
