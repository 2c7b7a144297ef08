/*
 * Parses a success reply and an error reply with plain Gson and checks that each fills only its
 * own half: body blocks for success, the error object for failure.
 */
package com.jalrolix.mocha.module.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.jalrolix.mocha.module.content.model.ContentBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A news detail reply gives the article's body blocks (kind and content) and tells an error reply apart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsContentResponseTest {

    @Test
    public void detailReplyKeepsBodyBlocksAndError() {
        Gson gson = new Gson();
        NewsContentResponse ok = gson.fromJson("{\"data\":{\"id\":7,\"body\":["
                + "{\"type\":1,\"content\":\"<p>Text</p>\"},"
                + "{\"type\":2,\"content\":\"http://img.example/a.jpg\"}]}}", NewsContentResponse.class);
        assertNull(ok.getError());
        List<ContentBlock> body = ok.getData().getBody();
        assertEquals(2, body.size());
        // The second block is checked, so both the block order and each block's fields must
        // survive parsing.
        assertEquals(2, body.get(1).getType());
        assertEquals("http://img.example/a.jpg", body.get(1).getContent());

        // The error reply has no data key, so getData is null while getError is set.
        NewsContentResponse failed = gson.fromJson("{\"error\":{\"code\":404,\"message\":\"gone\"}}", NewsContentResponse.class);
        assertNotNull(failed.getError());
        assertNull(failed.getData());
    }
}
