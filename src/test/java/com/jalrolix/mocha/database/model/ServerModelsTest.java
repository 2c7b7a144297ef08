/*
 * Checks that three models (contacts, stranger rooms and stickers) read the server's JSON as these
 * asserts expect. Each test runs under Robolectric with the plain Android Application in place of
 * the app's own.
 */
package com.jalrolix.mocha.database.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerModelsTest {

    @Test
    public void contactOfTheServerListIsReadAndDuplicateNumbersCollapse() throws Exception {
        Contact a = new Contact();
        // The state of 1 and the lastAvatar value are what the isReeng and hasAvatar asserts below
        // depend on.
        a.parseJson(new JSONObject("{\"msisdn\":\"0123\",\"name\":\"An\",\"state\":1,\"lastAvatar\":\"77\"}"), 500L);
        Contact b = new Contact();
        // Only the number is set here, with no name, so the last assert sees the display name fall
        // back to that number.
        b.setJidNumber("0123");

        assertEquals("An", a.getDisplayName());
        assertTrue(a.isReeng());
        assertTrue(a.hasAvatar());
        // The two contacts are built differently but share "0123", so the set ends with one
        // element only if equals and hashCode agree on the number.
        assertEquals(1, new HashSet<>(Arrays.asList(a, b)).size());
        // The output is round-tripped through a string to check that toJson(true) writes no "type"
        // key.
        assertFalse(new JSONObject(a.toJson(true).toString()).has("type"));
        assertEquals("0123", b.getDisplayName());
    }

    @Test
    public void strangerRoomOfTheServerIsReadWithItsSong() throws Exception {
        StrangerInfo room = new StrangerInfo();
        room.parseFromJson(new JSONObject("{\"sessionId\":\"s1\",\"roomId\":9,\"posterNumber\":\"0456\","
                + "\"posterName\":\"Bo\",\"songId\":\"77\",\"songName\":\"Song\",\"singer\":\"Sa\"}"), false);

        assertEquals("s1", room.getSessionId());
        assertEquals("77", room.getMedia().getId());
        // The title joins songName and singer with " - ", giving "Song - Sa".
        assertEquals("Song - Sa", room.getMusicTitle("Me"));

        StrangerInfo confide = new StrangerInfo();
        // With the flag true and a content field, getMusicTitle returns that content instead of a
        // song title.
        confide.parseFromJson(new JSONObject("{\"posterName\":\"Bo\",\"content\":\"hi\"}"), true);
        assertEquals("hi", confide.getMusicTitle("Me"));
    }

    @Test
    public void stickerCollectionAndItemAreReadFromInfoJson() throws Exception {
        StickerCollection collection = new StickerCollection();
        // An isNew of 1 reads as true in isNew().
        collection.setDataFromJsonObject(new JSONObject("{\"id\":3,\"name\":\"Cats\",\"number\":2,\"isNew\":1}"));
        StickerItem item = new StickerItem();
        // The image path joins the folder and file name, so "/s/3" and "5.png" give "/s/3/5.png".
        // An empty voice gives a null voice path.
        item.setDataFromJson(new JSONObject("{\"id\":5,\"image\":\"5.png\",\"voice\":\"\"}"), 3, "/s/3");

        assertEquals(3, collection.getServerId());
        assertEquals("Cats", collection.getCollectionName());
        assertTrue(collection.isNew());
        assertEquals(5, item.getItemId());
        assertEquals(3, item.getCollectionId());
        assertEquals("/s/3/5.png", item.getImagePath());
        assertEquals(null, item.getVoicePath());
    }
}
