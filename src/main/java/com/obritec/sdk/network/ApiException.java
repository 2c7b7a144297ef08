package com.obritec.sdk.network;

/**
 * A payment request that failed: the server's status (-1 when no reply came) and its message.
 */
public class ApiException extends RuntimeException {
    private final int status;

    public ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
