package com.milatro;

/**
 * Callback that receives the text result of a call check.
 */
public interface CallConnectionCheckListener {
    void onSuccess(String result);
}
