package com.jalrolix.mocha.database.model;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** The entry as ContactManager sends it in the block list: {"msisdn":..,"status":..}. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("msisdn", number);
            json.put("status", blockStatus);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
