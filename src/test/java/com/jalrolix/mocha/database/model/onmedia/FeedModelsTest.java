/*
 * Checks three things about the feed models. A page of feeds read by Gson sorts newest first by
 * timeStamp. A cloned FeedContent keeps its own tag list and like count. Only movie-type content
 * converts to a Movie.
 */
package com.jalrolix.mocha.database.model.onmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.movie.model.Movie;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedModelsTest {

    @Test
    public void feedsOfAPageSortNewestFirst() {
        RestAllFeedsModel page = new Gson().fromJson("{\"code\":200,\"data\":[{\"base64RowId\":\"a\",\"timeStamp\":10},"
                + "{\"base64RowId\":\"b\",\"timeStamp\":30},{\"base64RowId\":\"c\",\"timeStamp\":20}]}", RestAllFeedsModel.class);
        ArrayList<FeedModelOnMedia> feeds = page.getData();

        // The timestamps 10, 30 and 20 sort to b(30), c(20), a(10), so the feeds' natural order is
        // descending timeStamp.
        Collections.sort(feeds);

        assertEquals("b", feeds.get(0).getBase64RowId());
        assertEquals("a", feeds.get(2).getBase64RowId());
    }

    @Test
    public void anEditedCopyLeavesTheFeedItCameFrom() throws Exception {
        FeedContent content = new FeedContent();
        content.setContentListTag(new ArrayList<>(Arrays.asList(new TagMocha("@an", "An", "0123"))));
        content.setCountLike(3);

        // The copy gains a tag and a like while the original keeps 1 tag and 3 likes, so the clone
        // holds a separate tag list.
        FeedContent copy = content.clone();
        copy.getContentListTag().add(new TagMocha("@bo", "Bo", "0456"));
        copy.setCountLike(4);

        assertEquals(1, content.getContentListTag().size());
        assertEquals(3, content.getCountLike());
    }

    @Test
    public void onlyAMovieFeedPlaysAsAFilm() {
        FeedContent film = new FeedContent();
        film.setItemType(FeedContent.ITEM_TYPE_MOVIE);
        film.setItemId("m9");
        film.setItemName("Film");
        film.setUrl("http://films/m9");
        FeedContent song = new FeedContent();
        song.setItemType(FeedContent.ITEM_TYPE_SONG);

        // The item id and url carry over to the Movie's id and linkWap.
        Movie movie = FeedContent.convert2Movie(film);
        assertEquals("m9", movie.getId());
        assertEquals("http://films/m9", movie.getLinkWap());
        // Both a song-type item and a null argument give null.
        assertNull(FeedContent.convert2Movie(song));
        assertNull(FeedContent.convert2Movie(null));
    }
}
