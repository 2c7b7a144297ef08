package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A number and whether to block (1) or unblock (0) it, as the block list is sent to the server.
 */
public class BlockedUser implements Serializable {
    private String number;
    private int blockStatus;

    public BlockedUser(String number, int blockStatus) {
        this.number = number;
        this.blockStatus = blockStatus;
    }

    public String getNumber() {
        return number;
    }

    public int getBlockStatus() {
        return blockStatus;
    }
}
