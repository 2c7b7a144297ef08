package com.jalrolix.mocha.network.file;

/**
 * How many times a timed-out transfer is tried again (3 by default).
 */
public class RetryPolicy {
    public static final int DEFAULT_MAX_RETRIES = 3;
    private final int maxRetries;
    private int retryCount = 0;

    public RetryPolicy() {
        this(DEFAULT_MAX_RETRIES);
    }

    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getCurrentRetryCount() {
        return retryCount;
    }

    /** Counts one more try; throws once the tries are used up. */
    public void attemptRetry() throws RetryException {
        retryCount++;
        if (retryCount > maxRetries) {
            throw new RetryException("no retry left after " + maxRetries);
        }
    }
}
