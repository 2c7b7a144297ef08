package com.jalrolix.mocha.module.loyalty.models;

/**
 * Reply of a redeem. It carries its own code and message.
 */
public class Redeem {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
