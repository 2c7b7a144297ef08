package com.jalrolix.mocha.database.model.avno;

import java.io.Serializable;

/**
 * The answer to a code request of the virtual-number service: the id of the request the code
 * confirms, or the URL to open, and the server's message.
 */
public class AvnoProfile implements Serializable {
    private String requestId;
    private String url;
    private String message;

    public String getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
