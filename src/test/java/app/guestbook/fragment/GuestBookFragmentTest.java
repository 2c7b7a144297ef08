package app.guestbook.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The guest book screen opens for a signed-in user; its book list comes from the hidden URL table,
 * so the load fails and the screen offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestBookFragmentTest {
    @Test
    public void bookScreenShowsLoadErrorWithRetry() throws Exception {
        StartApp.startServers(RuntimeEnvironment.getApplication());
        StartApp.signIn("50934300001");
        Activity activity = StartApp.open("com.jalrolix.mocha.activity.GuestBookActivity", "");
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        for (int i = 0; i < 100 && !texts.contains("Retry"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        }
        assertTrue(texts.toString(), texts.contains("Create a guest book"));
        assertTrue(texts.toString(), texts.contains("Retry"));
    }
}
