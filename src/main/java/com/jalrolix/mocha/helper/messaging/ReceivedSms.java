package com.jalrolix.mocha.helper.messaging;

/**
 * One SMS as the SMS receiver hands it to SmsReceiveQueue.enqueue: the sender's number as the
 * phone gave it (SmsReceiveQueue normalises it) and the text.
 */
public class ReceivedSms {
    private final String sender;
    private final String body;

    public ReceivedSms(String sender, String body) {
        this.sender = sender;
        this.body = body;
    }

    public String getSender() {
        return sender;
    }

    public String getBody() {
        return body;
    }
}
