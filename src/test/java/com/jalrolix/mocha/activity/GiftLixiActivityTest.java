/*
 * Sends a lixi of 5000 from a signed-in account to one friend through GiftLixiActivity, twice
 * against the same LixiService: first while it is not paying, then after setPaying(true). The
 * form's fields live in the activity's private headerView, which is read by reflection through
 * field, and each send's outcome is awaited with waitFor before it is checked.
 */
package com.jalrolix.mocha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.standin.LixiService;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** A lixi to a friend from the gift screen: refused while no wallet pays it; paid once a test's wallet does. */
@RunWith(RobolectricTestRunner.class)
public class GiftLixiActivityTest {
    private static final String NUMBER = "50934000961";
    private static final String FRIEND = "50934000962";

    /**
     * Polls up to 100 times, sleeping 50 ms and draining the main looper each round, so it gives
     * up after about 5 seconds without failing; the assertion that follows is what reports a
     * timeout.
     */
    private static void waitFor(BooleanSupplier state) throws Exception {
        for (int i = 0; i < 100 && !state.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void sendIsRefusedUnpaidThenPaidWhenTheWalletPays() throws Exception {
        StartApp.signIn(NUMBER);
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // The thread's id goes into the intent's thread_id extra, so the thread must exist before
        // the activity is built.
        ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
        ArrayList<String> receivers = new ArrayList<>();
        receivers.add(FRIEND);
        Intent intent = new Intent(app, GiftLixiActivity.class)
                .putStringArrayListExtra("list_friend_jid", receivers).putExtra("thread_id", thread.getId());
        GiftLixiActivity activity = Robolectric.buildActivity(GiftLixiActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the form is the list's header
        android.view.View header = field(activity, "headerView");
        ((EditText) header.findViewById(R.id.tvw_amount_money)).setText("5000");
        ((EditText) header.findViewById(R.id.edt_msg_gift_lixi)).setText("Happy new year");

        header.findViewById(R.id.tvw_send_gift).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("the payment was refused: no wallet pays it", ShadowToast.getTextOfLatestToast());
        LixiService lixi = LixiService.of(StartApp.servers.accounts);
        // Nothing is counted for the refused attempt, which is why the paid send below brings the
        // count to exactly 1.
        assertEquals(0, lixi.paidCount());

        lixi.setPaying(true);
        header.findViewById(R.id.tvw_send_gift).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, lixi.paidCount());
    }
}
