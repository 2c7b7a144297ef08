package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A money transfer the user confirmed: to whom, the amount as parsed and as typed, its text, the
 * request id and the mode (pay or claim).
 */
public class TransferRequest implements Serializable {
    private String receiverNumber;
    private String receiverName;
    private long amount;
    private String amountText;
    private String description;
    private String requestId;
    private int transferMode;

    public TransferRequest(String receiverNumber, String receiverName, long amount, String amountText,
                           String description, String requestId, int transferMode) {
        this.receiverNumber = receiverNumber;
        this.receiverName = receiverName;
        this.amount = amount;
        this.amountText = amountText;
        this.description = description;
        this.requestId = requestId;
        this.transferMode = transferMode;
    }
}
