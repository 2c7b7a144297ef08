/*
 * Parses a sample U-point reply with Gson into RestSCUpoint and checks that the error code, and
 * the points and expiry under "data", come back as the strings the reply holds.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** The U-point reply the U-point home shows: the account's points and expiry under "data". */
public class RestSCUpointTest {

    @Test
    public void replyCarriesPointsOfTheAccount() {
        // The points are quoted in the reply, so upoint is read as the string "1200".
        RestSCUpoint rest = new Gson().fromJson("{\"status\":200,\"errorCode\":\"0\",\"userMsg\":\"\","
                + "\"data\":{\"name\":\"Ana\",\"upoint\":\"1200\",\"expDate\":\"31/12/2024\",\"msisdn\":\"50912345678\"}}",
                RestSCUpoint.class);
        assertEquals("0", rest.getErrorCode());
        assertEquals("1200", rest.getData().getUpoint());
        assertEquals("31/12/2024", rest.getData().getExpDate());
    }
}
