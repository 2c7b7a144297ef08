package com.jalrolix.mocha.module.selfcare.listener;

/**
 * Holds a scanned text content string; unlike QRScanEvent, it is not Serializable.
 */
public class ScanContent {
    private String content;

    public ScanContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
