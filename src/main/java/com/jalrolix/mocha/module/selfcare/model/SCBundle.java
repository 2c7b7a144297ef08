package com.jalrolix.mocha.module.selfcare.model;

import java.io.Serializable;

/**
 * Argument of the data packages screen: the kind of list that opened it.
 */
public class SCBundle implements Serializable {
    private final int type;

    public SCBundle(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
