package com.jalrolix.mocha.network.file;

/**
 * A transfer has used up its retries.
 */
public class RetryException extends Exception {
    public RetryException(String message) {
        super(message);
    }
}
