package com.jalrolix.mocha.module.loyalty.models;

/**
 * Reply of the lucky-code draw. It carries its own code and message.
 */
public class LuckyCode {
    private int code;
    private String message;
    private String lotteryCode;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLotteryCode() {
        return lotteryCode;
    }
}
