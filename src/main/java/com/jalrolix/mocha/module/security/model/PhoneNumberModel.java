package com.jalrolix.mocha.module.security.model;

import java.io.Serializable;

/**
 * A number of one of the security lists; name is the number with the contact name when known.
 */
public class PhoneNumberModel implements Serializable {
    private String phoneNumber;
    private String name;
    private boolean selected;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }
}
