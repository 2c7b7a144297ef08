/*
 * Parses a 403 error reply with Gson into LoyaltyResponse<Redeem>. It checks that the code and
 * message are kept and that a JSON null data stays null.
 */
package com.jalrolix.mocha.module.loyalty.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.module.loyalty.models.Redeem;

import org.junit.Test;

/** The loyalty reply envelope keeps the server's code and message for the screens to show. */
public class LoyaltyResponseTest {

    @Test
    public void errorReplyKeepsCodeAndMessage() {
        // The TypeToken carries the generic Redeem argument, which a plain Class could not
        // express.
        LoyaltyResponse<Redeem> response = new Gson().fromJson(
                "{\"code\":403,\"message\":\"Not enough points\",\"data\":null}",
                new TypeToken<LoyaltyResponse<Redeem>>() { }.getType());
        assertEquals(403, response.getCode());
        assertEquals("Not enough points", response.getMessage());
        assertNull(response.getData());
    }
}
