/*
 * Exercises three request helpers of the REST layer with no network: a URL builder that appends
 * query parameters, a Gson-backed request that parses a reply body into a class, and a string
 * request that carries form fields and headers. Each test builds the object directly, calls its
 * parsing or accessor methods, and reads the results back through Android's Uri or the returned
 * maps.
 */
package com.jalrolix.mocha.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestfulRequestTest {

    /**
     * Target class for Gson; its field names match the JSON keys code and desc.
     */
    public static class Reply {
        int code;
        String desc;
    }

    @Test
    public void getUrlCarriesEveryParamEncoded() {
        // The base URL already has a query, so new parameters must follow a=1 without disturbing
        // it.
        String url = new ResfulString("http://api.example/ws/get?a=1")
                .addParam("msisdn", "+855 12 34")
                .addParam("page", 2)
                .addParam("name", null)
                .toString();

        // Uri decodes each value, so getting "+855 12 34" back means the plus sign and spaces
        // survived encoding.
        Uri uri = Uri.parse(url);
        assertEquals("1", uri.getQueryParameter("a"));
        assertEquals("+855 12 34", uri.getQueryParameter("msisdn"));
        assertEquals("2", uri.getQueryParameter("page"));
        // A null value still sends the key, with an empty value.
        assertEquals("", uri.getQueryParameter("name"));
    }

    @Test
    public void jsonReplyIsReadIntoTheClassAndBadJsonIsAnError() {
        // The request is never queued; only parseNetworkResponse is called, so the listeners do
        // nothing.
        GsonRequest<Reply> request = new GsonRequest<>(Request.Method.GET, "http://api.example/x", Reply.class,
                null, r -> { }, e -> { });

        Response<Reply> ok = request.parseNetworkResponse(new NetworkResponse(
                "{\"code\":200,\"desc\":\"ok\"}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(ok.isSuccess());
        assertEquals(200, ok.result.code);
        assertEquals("ok", ok.result.desc);

        // A body that is not JSON gives a Response with no result instead of an exception leaving
        // parseNetworkResponse.
        Response<Reply> bad = request.parseNetworkResponse(new NetworkResponse(
                "<html>".getBytes(StandardCharsets.UTF_8)));
        assertNull(bad.result);
    }

    @Test
    public void chainedFormFieldsAndHeadersAreSent() throws Exception {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/x", r -> { }, e -> { });
        // Each setter returns the request, so calls chain; a null form value is stored as an empty
        // string.
        request.setParams("msisdn", "0123").setParams("otp", null).setHeader("mocha-api", "key");

        assertEquals("0123", request.getParams().get("msisdn"));
        assertEquals("", request.getParams().get("otp"));
        assertEquals("key", request.getHeaders().get("mocha-api"));
        // The headers map holds exactly the one header set here, with no default entries added.
        assertEquals(Collections.singletonMap("mocha-api", "key"), request.getHeaders());
    }
}
