package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A number of the phone book as sent to the server, with the state the server answers for it.
 */
public class PhoneContact implements Serializable {
    private String number;
    private int status;

    public PhoneContact() {
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
