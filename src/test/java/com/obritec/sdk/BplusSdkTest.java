package com.obritec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The payment SDK refuses to register anyone until the host has set it up. */
public class BplusSdkTest {

    @Test
    public void registerFailsWhenNotSetUp() {
        final int[] code = {0};
        final boolean[] succeeded = {false};
        BplusSdk.register(null, new ResultListener<String>() {
            @Override
            public void success(String s) {
                succeeded[0] = true;
            }

            @Override
            public void failed(int errCode, String desc) {
                code[0] = errCode;
            }
        });
        assertFalse(succeeded[0]);
        assertEquals(-1, code[0]);
    }
}
