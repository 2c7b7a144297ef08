package com.jalrolix.mocha.module.selfcare.listener;

/**
 * Wraps one int. The field has package access, so only code in this package can change it after
 * construction.
 */
public class IntHolder {

    int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
