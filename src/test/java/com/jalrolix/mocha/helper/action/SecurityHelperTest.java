/*
 * Checks how protected server replies are read and how requests are signed. serverEncrypt builds a
 * reply the way the test says the server does, and SecurityHelper.decrypt must recover it only
 * with the same token. Signatures must be stable for the same data and key, and change when either
 * changes.
 */
package com.jalrolix.mocha.helper.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecurityHelperTest {

    /** What the server does to a protected reply: AES with the MD5 of the user's token. */
    private static String serverEncrypt(String json, String token) throws Exception {
        // MD5 gives 16 bytes, so the token's digest serves directly as a 128-bit AES key.
        byte[] key = MessageDigest.getInstance("MD5").digest(token.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Base64.DEFAULT breaks lines and ends with a newline, so decrypt has to accept that form.
        return Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    @Test
    public void replyEncryptedWithTheTokenIsReadBackAndAnotherTokenGivesNull() throws Exception {
        String reply = serverEncrypt("{\"code\":200,\"contacts\":[]}", "token-1");

        // The right token gives back the exact JSON.
        assertEquals("{\"code\":200,\"contacts\":[]}", SecurityHelper.decrypt(reply, "token-1"));
        // A different token gives a different key; decrypt returns null rather than throwing.
        assertNull(SecurityHelper.decrypt(reply, "token-2"));
        // Text that is not an encrypted reply also gives null.
        assertNull(SecurityHelper.decrypt("{\"code\":200}", "token-1"));
    }

    @Test
    public void signatureDependsOnDataAndKeyAndIsUrlEncodedForQueries() {
        // The signed data is number, token and time joined; the same inputs must give the same
        // signature.
        String sign = SecurityHelper.sign(null, "84900000001" + "tok" + 1000L, "tok");

        assertEquals(sign, SecurityHelper.sign(null, "84900000001" + "tok" + 1000L, "tok"));
        // Changing the time by one changes the signature.
        assertNotEquals(sign, SecurityHelper.sign(null, "84900000001" + "tok" + 1001L, "tok"));
        assertNotEquals(sign, SecurityHelper.sign(null, "84900000001" + "tok" + 1000L, "other"));
        // Signatures are percent-encoded for query strings: plus, equals and slash become %2B, %3D
        // and %2F.
        assertEquals("a%2Bb%3D%2F", SecurityHelper.encode("a+b=/"));
    }
}
