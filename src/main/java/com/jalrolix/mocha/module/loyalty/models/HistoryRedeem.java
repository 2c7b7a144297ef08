package com.jalrolix.mocha.module.loyalty.models;

/**
 * One point transfer of the member's history. A negative amount is points spent.
 */
public class HistoryRedeem {
    private String transferTypeName;
    private Double amount;
    private String amountStr;
    private String createDate;

    public String getTransferTypeName() {
        return transferTypeName;
    }

    public Double getAmount() {
        return amount;
    }

    public String getAmountStr() {
        return amountStr;
    }

    public String getCreateDate() {
        return createDate;
    }
}
