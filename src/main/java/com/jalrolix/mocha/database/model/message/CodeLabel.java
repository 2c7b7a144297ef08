/*
 * Immutable holder of a code, label, count and level, all fixed at construction and read only
 * through getters.
 */
package com.jalrolix.mocha.database.model.message;

import java.io.Serializable;

public class CodeLabel implements Serializable {

    private int count;
    private String label;
    private int level;
    private int code;

    /**
     * Arguments come as code, label, count, level, which is not the order the fields are declared
     * in.
     */
    public CodeLabel(int code, String label, int count, int level) {
        this.code = code;
        this.label = label;
        this.count = count;
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public int getCode() {
        return code;
    }
}
