package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A data or Xchange gift that can be sent to another number. The type and the selection are set
 * by the screen, not by the server.
 */
public class Gift implements Serializable {
    public static final int TYPE_DATA = 1;
    public static final int TYPE_XCHANGE = 2;

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    private int type;
    private boolean isSelect;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
