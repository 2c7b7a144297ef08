/*
 * Holds one catalogue gift's name, image, point cost, type, amount and content texts; Serializable
 * so it can be passed whole.
 */
package com.jalrolix.mocha.module.loyalty.models;

import java.io.Serializable;

/**
 * One gift of the loyalty catalogue, as the loyalty server sends it.
 */
public class HomeGift implements Serializable {
    private String name;
    private String avatar;
    /**
     * Point and amountGift are boxed Integers, so either can be null when no value was set.
     */
    private Integer point;
    private String type;
    private Integer amountGift;
    private String natCom;
    private String contentCategory;
    private String contentTranfer;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getPoint() {
        return point;
    }

    public String getType() {
        return type;
    }

    public Integer getAmountGift() {
        return amountGift;
    }

    public String getNatCom() {
        return natCom;
    }

    public String getContentCategory() {
        return contentCategory;
    }

    public String getContentTranfer() {
        return contentTranfer;
    }
}
