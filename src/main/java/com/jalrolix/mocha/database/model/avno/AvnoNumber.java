package com.jalrolix.mocha.database.model.avno;

import java.io.Serializable;

/**
 * A virtual number on sale, as the number lists of the virtual-number service give it.
 */
public class AvnoNumber implements Serializable {
    private String number;

    public String getNumber() {
        return number;
    }
}
