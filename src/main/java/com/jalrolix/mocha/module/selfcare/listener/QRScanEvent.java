package com.jalrolix.mocha.module.selfcare.listener;

import java.io.Serializable;

/**
 * Serializable event that holds the text content of a QR scan. It can be stored in a Bundle or
 * Intent. Its toString labels it SCQRScanEvent.
 */
public class QRScanEvent implements Serializable {
    private String content;

    public QRScanEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "SCQRScanEvent{" +
                "content='" + content + '\'' +
                '}';
    }
}
