/*
 * Checks text helpers used across the app: money amounts shown with separators and read back,
 * telling video portal links apart, saved drafts that keep markup and line breaks, and SMS text
 * stripped of accents.
 */
package com.jalrolix.mocha.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextHelperTest {

    @Test
    public void amountTypedWithSeparatorsIsReadBackAsTheNumber() {
        String shown = TextHelper.formatAmount("1500000");

        // Commas are added every three digits from the right: 1500000 becomes 1,500,000.
        assertEquals("1,500,000", shown);
        // Parsing drops the separators and gives back the same number.
        assertEquals(1500000L, TextHelper.parseMoney(shown, 0L));
        // Text that is not a number gives the default passed in, here 0.
        assertEquals(0L, TextHelper.parseMoney("abc", 0L));
    }

    @Test
    public void videoPortalLinksAreToldApartAndTheChannelIdIsTaken() {
        String channel = "http://video.portal.example/channel/42?ref=x";

        assertTrue(TextHelper.isChannelUrl(channel));
        // The channel id is the path segment after channel, with the query left off.
        assertEquals("42", TextHelper.extractChannelId(channel));
        // A link without a scheme still counts as a video link.
        assertTrue(TextHelper.isVideoUrl("m.video.portal.example/v/1"));
        assertFalse(TextHelper.isChannelUrl("http://video.portal.example/v/1"));
        // A channel path on another host is not a video link.
        assertFalse(TextHelper.isVideoUrl("http://example.org/channel/42"));
    }

    @Test
    public void savedDraftComesBackAsTheTypedTextWithItsMarkupAndLines() {
        String typed = "a <b>x</b> & y\nnext line";

        // A draft decoded and rendered again must give the typed text back, with the tag, the
        // ampersand and the line break kept as typed.
        assertEquals(typed, TextHelper.fromHtml(TextHelper.decodeDraft(typed)).toString());
    }

    @Test
    public void smsTextDropsAccentsButKeepsCase() {
        // Accented letters, including the stroked D, become plain ASCII letters with their case
        // kept.
        assertEquals("Da Nang, Ha Noi", TextHelper.toSmsText("Đà Nẵng, Hà Nội"));
        // Null input gives an empty string.
        assertEquals("", TextHelper.toSmsText(null));
    }
}
