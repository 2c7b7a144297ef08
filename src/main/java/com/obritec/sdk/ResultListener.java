package com.obritec.sdk;

/**
 * Result of an SDK operation: its value, or the error code and text.
 */
public interface ResultListener<T> {
    void success(T t);

    void failed(int errCode, String desc);
}
