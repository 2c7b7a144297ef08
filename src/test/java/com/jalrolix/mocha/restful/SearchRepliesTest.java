/*
 * Checks that Gson maps two server JSON replies onto the app's model classes: a grouped search
 * reply whose first group holds song records, and a quiz question with its answer list. The tests
 * also fix the values given to fields missing from the JSON, so code that reads these models gets
 * empty strings and empty lists rather than null.
 */
package com.jalrolix.mocha.restful;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.jalrolix.mocha.database.model.SearchQuery;
import com.jalrolix.mocha.database.model.viettelIQ.ViettelIQQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchRepliesTest {

    @Test
    public void groupedSongSearchReplyGivesTheSongsOfItsFirstGroup() {
        // Nesting is grouped, then type, then a groups array, then doclist, then a docs array. The
        // second doc has only an id, to show the values used for missing fields.
        String reply = "{\"grouped\":{\"type\":{\"matches\":2,\"groups\":[{\"groupValue\":\"song\","
                + "\"doclist\":{\"numFound\":2,\"docs\":[{\"id\":12,\"identify\":\"ab\",\"full_name\":\"Song\","
                + "\"full_singer\":\"Sa\",\"is_singer\":1,\"key_coincide\":\"k\",\"listen_no\":99,"
                + "\"search_info\":\"song sa\"},{\"id\":13}]}}]}}}";
        ResfulSearchQueryObj obj = new Gson().fromJson(reply, ResfulSearchQueryObj.class);

        // The getters getDoclists and getResSearchQuerys return the doclist object and its docs
        // array.
        ArrayList<SearchQuery> songs = obj.getGrouped().getType().getGroups().get(0).getDoclists().getResSearchQuerys();
        assertEquals(2, songs.size());
        SearchQuery first = songs.get(0);
        // Numeric fields such as id and listen_no are read as long values.
        assertEquals(12L, first.getId());
        assertEquals("ab", first.getIdentify());
        assertEquals("Song", first.getFullName());
        assertEquals(1, first.getIsSinger());
        assertEquals(99L, first.getListenNo());
        assertEquals("song sa", first.getSearchInfo());
        // a song without names still sorts and filters (no null texts)
        assertEquals("", songs.get(1).getFullName());
        assertEquals("", songs.get(1).getSearchInfo());
    }

    @Test
    public void quizQuestionIsReadWithItsAnswers() {
        // Here content is an array of answer objects, each with its own id and content text.
        String json = "{\"id\":\"q7\",\"index\":3,\"title\":\"2+2?\",\"canUseHeart\":1,"
                + "\"content\":[{\"id\":\"a\",\"content\":\"3\"},{\"id\":\"b\",\"content\":\"4\"}]}";
        ViettelIQQuestion question = new Gson().fromJson(json, ViettelIQQuestion.class);

        assertEquals(3, question.getIndex());
        assertEquals(1, question.getCanUseHeart());
        assertEquals("b", question.getContent().get(1).getId());
        assertEquals("4", question.getContent().get(1).getContent());
        // A question with no content key still yields a list of size 0, so callers can iterate
        // without a null check.
        assertEquals(0, new Gson().fromJson("{\"id\":\"q8\"}", ViettelIQQuestion.class).getContent().size());
    }
}
