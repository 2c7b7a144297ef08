package com.jalrolix.mocha.helper;

/** Result codes written into the KQI log rows (LogUploader). */
public enum ReportStatus {
    SUCCESS("0"),
    ERROR_TIMEOUT("1"),
    ERROR_EXCEPTION("2"),
    UPLOAD_FILE_NOT_FOUND("3"),
    UPLOAD_FILE_FAIL("4");

    private final String value;

    ReportStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
