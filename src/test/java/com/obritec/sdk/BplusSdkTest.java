package com.obritec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lixi chat asks BankPlus to register the user; in the app nothing sets the SDK up, so the request ends refused. */
@RunWith(RobolectricTestRunner.class)
public class BplusSdkTest {

    @Test
    public void registerWithoutSetupFails() throws Exception {
        StartApp.signIn("50934000934");
        Activity activity = StartApp.open("", "");
        final String[] result = new String[2];
        BplusSdk.register(activity, new ResultListener<String>() {
            @Override
            public void success(String s) {
                result[0] = s;
            }

            @Override
            public void failed(int errCode, String desc) {
                result[1] = errCode + ":" + desc;
            }
        });
        assertNull(result[0]);
        assertEquals("-1:BankPlus is not set up", result[1]);
    }
}
