/*
 * Builds the chat action models directly: a ProgressListener holding keywords and FeatureFlags
 * actions, and a ContactInfo2 whose stranger state is set from a name string.
 */
package com.jalrolix.mocha.database.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.mocha.database.model.action.FeatureFlags;
import com.jalrolix.mocha.database.model.action.ProgressListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatActionModelsTest {

    @Test
    public void officialMenuAnswersItsKeywordsAndReadsItsActions() throws Exception {
        // The action is read from a JSON object whose key and content come back through getKey and
        // getContent below.
        FeatureFlags action = new FeatureFlags(new JSONObject("{\"key\":\"k1\",\"content\":\"Balance\"}"));
        ArrayList<FeatureFlags> actions = new ArrayList<>(Arrays.asList(action));
        ProgressListener menu = new ProgressListener("g1", new ArrayList<>(Arrays.asList("menu", "help")), actions);

        // Keyword matching ignores case but needs the whole keyword: "MENU" matches "menu" while
        // the prefix "men" does not, and a null keyword list matches nothing.
        assertTrue(menu.containsKeyword("MENU"));
        assertFalse(menu.containsKeyword("men"));
        assertFalse(new ProgressListener("g2", null, actions).containsKeyword("menu"));
        assertEquals("k1", menu.getActions().get(0).getKey());
        assertEquals("Balance", menu.getActions().get(0).getContent());
    }

    @Test
    public void strangerAcceptStateIsSetByItsName() {
        ContactInfo2 stranger = new ContactInfo2();
        assertEquals(ContactInfo2.AcceptState.not_accept, stranger.getStrangerStatus());

        stranger.setStrangerStatus(ContactInfo2.AcceptState.accepted.toString());
        assertEquals(ContactInfo2.AcceptState.accepted, stranger.getState());

        // A name that is no AcceptState leaves the state as it was, so it stays accepted rather
        // than going back to not_accept.
        stranger.setStrangerStatus("unknown");
        assertEquals(ContactInfo2.AcceptState.accepted, stranger.getStatus());
    }
}
