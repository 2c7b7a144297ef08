package com.jalrolix.mocha.helper;

/**
 * How far an autoplayed short clip of the feed was watched, as WSOnMedia.logViewSieuHai reports
 * it: five seconds, thirty seconds, or the stream was opened.
 */
public enum SieuHaiLogType {
    log5s, log30s, LogStreaming
}
