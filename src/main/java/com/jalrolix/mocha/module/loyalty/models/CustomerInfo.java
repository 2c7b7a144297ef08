/*
 * The member's name, avatar and point balance, read through getters and Serializable so it can be
 * passed whole.
 */
package com.jalrolix.mocha.module.loyalty.models;

import java.io.Serializable;

/**
 * The loyalty member shown in the screen headers.
 */
public class CustomerInfo implements Serializable {
    private String accountName;
    private String avatar;
    /**
     * Boxed, so the balance is null when no value was set.
     */
    private Long pointValue;

    public String getAccountName() {
        return accountName;
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getPointValue() {
        return pointValue;
    }
}
