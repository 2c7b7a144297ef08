/*
 * Each test wraps a Rep (header status, result code and message, plus data) in a Retrofit response
 * and passes it to ApiClient.unwrap with a null first argument. Status 200 with code "00" gives
 * the data. Any other code throws ApiException with the header status and the server message,
 * unless the second argument is true. A status other than 200 throws even then.
 */
package com.obritec.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obritec.sdk.model.server.res.Rep;

import org.junit.Test;

import retrofit2.Response;

/** ApiClient.unwrap: which payment replies count as success and what a failure carries. */
public class ApiClientTest {

    /**
     * Response.success always carries HTTP 200, so the status under test is the one in the Rep
     * header.
     */
    private static Response<Rep<String>> reply(int status, String code, String message, String data) {
        Rep<String> rep = new Rep<>();
        rep.response = new Rep.Header();
        rep.response.status = status;
        rep.response.code = code;
        rep.response.message = message;
        rep.data = data;
        return Response.success(rep);
    }

    @Test
    public void successCodeGivesTheData() {
        assertEquals("account", ApiClient.unwrap(null, false, reply(200, "00", "ok", "account")));
    }

    @Test
    public void otherResultCodeFailsWithTheServerMessageUnlessSkipped() {
        try {
            ApiClient.unwrap(null, false, reply(200, "05", "insufficient balance", "account"));
            fail("a result code other than 00 must fail");
        } catch (ApiException e) {
            assertEquals(200, e.getStatus());
            assertEquals("insufficient balance", e.getMessage());
        }
        assertEquals("account", ApiClient.unwrap(null, true, reply(200, "05", "insufficient balance", "account")));
    }

    @Test
    public void errorStatusFailsWithThatStatus() {
        try {
            // The second argument is true and the code is null, yet status 401 still throws.
            ApiClient.unwrap(null, true, reply(401, null, "unauthorized", "account"));
            fail("a status other than 200 must fail");
        } catch (ApiException e) {
            assertEquals(401, e.getStatus());
        }
    }
}
