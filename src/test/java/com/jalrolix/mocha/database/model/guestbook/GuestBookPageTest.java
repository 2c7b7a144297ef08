/*
 * Checks that Gson fills a guest-book page's nested defaultStyle object from JSON holding only
 * that object, so its font and color reach the getters as given.
 */
package com.jalrolix.mocha.database.model.guestbook;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuestBookPageTest {

    @Test
    public void pageOfTheServerGivesItsDefaultTextStyle() {
        GuestBookPage page = new Gson().fromJson(
                "{\"defaultStyle\":{\"font\":\"serif\",\"color\":\"#FF0000\"}}", GuestBookPage.class);

        assertEquals("serif", page.getDefaultStyle().getFont());
        assertEquals("#FF0000", page.getDefaultStyle().getColor());
    }
}
