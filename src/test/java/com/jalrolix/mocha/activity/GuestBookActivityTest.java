package com.jalrolix.mocha.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guest book's vote screen from a signed-in start. (A class of its own: GuestBookManager keeps
 * the first application it is given, so a second start in GuestBookFragmentTest's JVM would sign
 * that test's requests with this account.)
 */
@RunWith(RobolectricTestRunner.class)
public class GuestBookActivityTest {

    /** The vote screen shows its banner, and the banner opens the guest book's web page. */
    @Test
    public void voteBannerShownAndOpensWebPage() throws Exception {
        StartApp.signIn("50934005201");
        GuestBookActivity books = (GuestBookActivity) StartApp.open(GuestBookActivity.class.getName(), "main_fragment_type=2");
        View banner = books.findViewById(R.id.guest_book_main_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(WebViewNewActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());
    }
}
