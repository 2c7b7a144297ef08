/*
 * Drives the loyalty module under Robolectric against StartApp's account server. A signed-in
 * number is granted points through PointsService, the test taps through the screens, and
 * PointsService then reads the balance back on the server side. waitFor polls by sleeping and
 * idling the main looper, because the screens load their data asynchronously. The redeem test
 * depends on the first gift costing 150 of the 200 points, so one redeem succeeds and the next is
 * refused.
 */
package com.jalrolix.mocha.module.loyalty.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.core.home.menu.MenuItem;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.home.utils.TabHomeUtils;
import com.jalrolix.mocha.module.loyalty.ui.dialogs.CongratulationDialog;
import com.jalrolix.mocha.module.loyalty.ui.main.MainKoreKliyanActivity;
import com.jalrolix.mocha.ui.dialog.ConvertSpointDialog;
import com.natcom.standin.PointsService;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The loyalty home opened as module 31 shows the member's points and the gifts of the catalogue;
 * a redeem takes the gift's points while they last. The s-point menu converts points.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeKoreKliyanFragmentTest {

    /**
     * Polls up to 200 rounds of 50 ms, about ten seconds. It returns on timeout without failing,
     * so each call is followed by an assertion.
     */
    private static void waitFor(BooleanSupplier state) throws Exception {
        for (int i = 0; i < 200 && !state.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeShowsPointsAndRedeemTakesThemWhileTheyLast() throws Exception {
        String number = "50934000931";
        StartApp.signIn(number);
        PointsService points = PointsService.of(StartApp.servers.accounts);
        // Grants 200 loyalty points on the server before the screen opens, so the first load shows
        // them.
        points.giveLoyalty(number, 200);
        ModuleActivity home = (ModuleActivity) StartApp.open(ModuleActivity.class.getName(), "TYPE=31");
        // kore_points is a format string, and the count is passed to it as the text "200".
        String expected = String.format(home.getString(R.string.kore_points), "200");
        TextView pointsView = home.findViewById(R.id.txt_point);
        waitFor(() -> expected.equals(pointsView.getText().toString()));
        assertEquals(expected, pointsView.getText().toString());
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Two adapter items are the catalogue's groups, and each has its own gift list.
        assertEquals(2, list.getAdapter().getItemCount());

        // the first gift shown in the first group (Data 1GB, 150 points) opens its detail
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        // An explicit measure and a layout at 1080 by 1800 create the view holders that
        // findViewHolderForAdapterPosition needs, since it returns null for positions that have
        // not been laid out.
        list.layout(0, 0, 1080, 1800);
        RecyclerView gifts = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcv_gifts);
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The detail screen is built by hand from the recorded intent.
        MainKoreKliyanActivity detail = Robolectric.buildActivity(MainKoreKliyanActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 200 points: the first redeem takes 150 and is congratulated; the second is refused with the server's reason
        detail.findViewById(R.id.btn_redeem_on_detail).performClick();
        // Redeem opens a confirm dialog, and its confirm button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_redeem).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CongratulationDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CongratulationDialog);
        // 200 - 150 leaves 50 points on the server.
        assertEquals(50, points.loyalty(number));
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.btn_redeem_on_detail).performClick();
        // The toasts are reset just before the second confirm, so the count below only sees the
        // refusal.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_redeem).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // The refusal toast uses a custom view, so its message is read from txt_message instead of
        // from the toast text.
        assertEquals("not enough points", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_message)).getText().toString());
        // Passes unless a congratulation dialog is both the latest dialog and still showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CongratulationDialog && ShadowDialog.getLatestDialog().isShowing());
        // A refused redeem leaves the balance at 50.
        assertEquals(50, points.loyalty(number));
    }

    /** The home menu's point item: the s-point balance, then a conversion the server takes. */
    @Test
    public void spointMenuConvertsHeldPoints() throws Exception {
        String number = "50934000936";
        StartApp.signIn(number);
        PointsService points = PointsService.of(StartApp.servers.accounts);
        // Grants 30 s-points on the server.
        points.giveSpoint(number, 30);
        BaseSlidingFragmentActivity activity = (BaseSlidingFragmentActivity) StartApp.open(ModuleActivity.class.getName(), "TYPE=31");
        // Menu item 6, named "point", is passed straight to TabHomeUtils as a home menu tap would
        // pass it. The wait below covers the dialog's asynchronous opening.
        TabHomeUtils.onMenuItemClick(activity, new MenuItem(6, "point", 0, null));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConvertSpointDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConvertSpointDialog);
        // spoint_balance formats the held balance, "30", into the top message.
        assertEquals(activity.getString(R.string.spoint_balance, "30"),
                ((TextView) dialog.findViewById(R.id.dialog_message_top)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("20");
        ShadowToast.reset();
        // Converting 20 of the 30 points must show the converted toast and leave 10, as checked
        // below.
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("20 points converted", ShadowToast.getTextOfLatestToast());
        assertEquals(10, points.spoint(number));
    }
}
