/*
 * Parses home-API JSON into a Content with Gson, then checks that HomeContentMapper turns it into
 * the video model and the music AllModel that each service uses. The video case also checks that a
 * channel object is built only when the JSON carries channel fields.
 */
package com.jalrolix.mocha.module.home.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.home.model.Content;
import com.jalrolix.mocha.module.keeng.model.AllModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A home-section item, as the home API sends it, opened with its service's model. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeContentMapperTest {

    private static Content parse(String json) {
        return new Gson().fromJson(json, Content.class);
    }

    @Test
    public void videoItemKeepsItsChannelOnlyWhenItNamesOne() {
        Video video = HomeContentMapper.toVideo(parse("{\"id\":\"v7\",\"name\":\"Clip\",\"url\":\"http://v/7\","
                + "\"isLive\":1,\"channel_id\":42,\"channel_title\":\"News TV\"}"));
        assertEquals("v7", video.getId());
        assertEquals("http://v/7", video.getLink());
        // The numeric channel_id 42 comes back as the string "42", so the mapper converts it to
        // text.
        assertEquals("42", video.getChannel().getId());
        assertEquals("News TV", video.getChannel().getName());

        // The tab opens a video's channel only when there is one.
        assertNull(HomeContentMapper.toVideo(parse("{\"id\":\"v8\"}")).getChannel());
    }

    @Test
    public void musicItemTypeIsTheKeengTypeThatPicksThePlayer() {
        AllModel album = HomeContentMapper.toAllModel(parse("{\"id\":\"3001\",\"item_type\":\"3\",\"singer_title\":\"A\"}"));
        // item_type arrives as the string "3" and is read as the int 3, and the id "3001" becomes
        // the long 3001.
        assertEquals(3, album.getType());
        assertEquals(3001L, album.getId());
        assertEquals("A", album.getSinger());
    }
}
