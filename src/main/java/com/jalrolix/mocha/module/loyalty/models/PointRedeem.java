package com.jalrolix.mocha.module.loyalty.models;

import java.util.List;

/**
 * The member's points, grouped by expiry date.
 */
public class PointRedeem {
    private List<ListPoints> listAccountPoint;

    public List<ListPoints> getListAccountPoint() {
        return listAccountPoint;
    }
}
