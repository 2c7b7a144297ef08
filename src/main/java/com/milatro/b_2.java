package com.milatro;

/**
 * Callback that receives the text result of a call check.
 */
public interface b_2 {
    void onSuccess(String result);
}
