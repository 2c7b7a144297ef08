/*
 * Signs an account in, seeds its balance, points or cards through the local account server, opens
 * a self-care screen by its TYPE extra and drives it with Robolectric, then checks views, toasts,
 * dialogs and server state. Server answers reach the screen later, so each test polls with waitFor
 * until a condition holds and then asserts the same condition, which turns a timeout into a clear
 * failure. RecyclerView rows only get view holders after an explicit measure and layout, which
 * laidOut and rowText supply. Each test signs in a number of its own, so the balance one test
 * leaves cannot feed another.
 */
package com.jalrolix.mocha.module.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.loyalty.ui.main.MainKoreKliyanActivity;
import com.jalrolix.mocha.module.selfcare.fragment.SCDataPlusFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.activity.ListDataPackagesActivity;
import com.jalrolix.mocha.module.myviettel.activity.TopUpActivity;
import com.jalrolix.mocha.module.selfcare.fragment.SCDataPackagesFragment;
import com.jalrolix.mocha.module.topup.model.CaptchaResponse;
import com.jalrolix.mocha.ui.dialog.RechargeSuccessDialog;
import com.natcom.standin.PointsService;
import com.natcom.standin.SelfCareService;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The self-care jobs from a signed-in start: the home (balance, data package, banners), data plus
 * and the data packages (bought with credit), the recharge and top-up by card, the account
 * detail, the store finder, the operator's data report, the u-point home and the gift tile.
 */
@RunWith(RobolectricTestRunner.class)
public class TabSelfCareActivityTest {
    /**
     * Account of the home test; the other tests use their own numbers.
     */
    private static final String NUMBER = "50934000901";

    /**
     * Checks the condition first, so a state that already holds returns at once; otherwise it
     * sleeps 50 ms and runs the tasks queued on the main looper, at most 100 times (about 5
     * seconds). It gives up silently, leaving the following assertion to report the failure.
     */
    private static void waitFor(BooleanSupplier state) throws Exception {
        for (int i = 0; i < 100 && !state.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads a TextView's text by id; a view of another type throws ClassCastException and an id
     * not in the layout throws NullPointerException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBalanceAndDataPackage() throws Exception {
        StartApp.signIn(NUMBER);
        // A credit of 500 is what the main account line must begin with; both "500" and "500.0"
        // pass the startsWith check.
        SelfCareService.of(StartApp.servers.accounts).credit(NUMBER, 500);
        android.app.Activity activity = StartApp.open(ModuleActivity.class.getName(), "TYPE=26");
        // A filled package name is the sign that the account data has arrived.
        waitFor(() -> text(activity, R.id.txt_pack_name).length() > 0);
        assertEquals("NATDATA", text(activity, R.id.txt_pack_name));
        assertTrue(text(activity, R.id.txt_main_acc), text(activity, R.id.txt_main_acc).startsWith("5"));
        // the banners the operator publishes
        androidx.viewpager.widget.ViewPager banners = activity.findViewById(R.id.viewpagerSliding);
        // The adapter is only set once the banners arrive, so null is checked before the count;
        // the operator publishes two.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_banner).getVisibility());
        assertEquals(2, banners.getAdapter().getCount());
    }

    /** A priced level is bought while the credit lasts; past it the server refuses and the screen says so. */
    @Test
    public void dataPlusBuysWhileCreditLasts() throws Exception {
        String number = "50934000902";
        StartApp.signIn(number);
        // Credit 15 against a price of 10: the first purchase leaves 5, and the second finds too
        // little and is refused, which is the order of the expected messages in the loop below.
        SelfCareService.of(StartApp.servers.accounts).credit(number, 15);
        TabSelfCareActivity activity = (TabSelfCareActivity) StartApp.open(TabSelfCareActivity.class.getName(), "TYPE=26,DATA=NATDATA");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Four data plus levels are offered; position 1 is the one bought.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());
        // The fragment that sends the purchase is found among the activity's fragments; the last
        // match wins, and with none the onPositiveClick call below throws NullPointerException.
        SCDataPlusFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SCDataPlusFragment) fragment = (SCDataPlusFragment) f;
        }
        // RecyclerView only creates view holders during layout, so without this measure and layout
        // findViewHolderForAdapterPosition returns null; the 400 px height must reach position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // Selecting the level sends nothing; the purchase goes out only through onPositiveClick in
        // the loop.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();   // 100 MB for 10
        // Each pass clears the toasts, confirms once and waits for a new toast, so the second pass
        // sees only its own message.
        for (String expected : new String[]{"sc_send_request_successfully", "sc_send_request_unsuccessfully"}) {
            ShadowToast.reset();
            fragment.onPositiveClick();
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            View toast = ShadowToast.getLatestToast().getView();
            // The string is looked up by its resource name at run time, so the expected text is
            // the one the app's resources render.
            int id = activity.getResources().getIdentifier(expected, "string", activity.getPackageName());
            // The toast carries its own view, so its text is read from txt_message on that view.
            assertEquals(activity.getString(id), ((TextView) toast.findViewById(R.id.txt_message)).getText().toString());
        }
    }

    /** Leaving data plus while a purchase is in flight: the late answer is dropped, the app goes on. */
    @Test
    public void dataPlusLeftWhileBuying() throws Exception {
        String number = "50934000911";
        StartApp.signIn(number);
        SelfCareService.of(StartApp.servers.accounts).credit(number, 15);
        // The activity is built through a controller rather than StartApp.open, so the test can
        // take it down while the request is open.
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), TabSelfCareActivity.class)
                .putExtra("TYPE", 26).putExtra("DATA", "NATDATA");
        org.robolectric.android.controller.ActivityController<TabSelfCareActivity> screen = org.robolectric.Robolectric.buildActivity(TabSelfCareActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // laidOut gives the row its view holder before the click.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();   // 100 MB for 10
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SCDataPlusFragment) ((SCDataPlusFragment) f).onPositiveClick();
        }
        // The screen is paused, stopped and destroyed straight after the purchase is sent.
        screen.pause().stop().destroy();
        // The server still charges the price: 15 - 10 leaves 5, which shows the purchase went
        // through.
        waitFor(() -> SelfCareService.of(StartApp.servers.accounts).balance(number) == 5);
        for (int i = 0; i < 10; i++) {   // the purchase's answer reaches the screen that is gone
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the late answer has been delivered, the balance is still 5 and the run has not
        // failed on the destroyed screen; the zero delta compares the value exactly as a
        // floating-point number.
        assertEquals(5, SelfCareService.of(StartApp.servers.accounts).balance(number), 0);
    }

    /**
     * Lays the list out at 1080 by 1800 px so the rows the tests address have view holders;
     * returns the same list so calls can chain.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    /**
     * Joins a row's visible texts with "|" so one contains or startsWith check covers the whole
     * row, and the joined text is the assertion message on failure; a position with no holder
     * throws NullPointerException.
     */
    private static String rowText(RecyclerView list, int position) {
        return String.join("|", StartApp.visibleTexts(laidOut(list).findViewHolderForAdapterPosition(position).itemView));
    }

    /** A card the operator issued tops up the account's own number once; the screen says so. */
    @Test
    public void rechargeWithIssuedCardCreditsOwnNumber() throws Exception {
        String number = "50934000903";
        StartApp.signIn(number);
        SelfCareService selfCare = SelfCareService.of(StartApp.servers.accounts);
        // issueCard returns the code of a new card worth 100.
        String card = selfCare.issueCard(100);
        android.app.Activity activity = StartApp.open(TabSelfCareActivity.class.getName(), "TYPE=4");
        // The phone field drops the first three digits: "50934000903" becomes "34000903".
        assertEquals(number.substring(3), text(activity, R.id.edt_phone));   // the national number
        ((android.widget.EditText) activity.findViewById(R.id.edt_series)).setText(card);
        activity.findViewById(R.id.btnSubmit).performClick();
        // Success shows as a RechargeSuccessDialog, polled until it is the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RechargeSuccessDialog);
        assertEquals(activity.getString(R.string.sc_success), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        // 0 + 100 = 100, compared with zero tolerance.
        assertEquals(100, selfCare.balance(number), 0);
    }

    /** The top-up screen: a captcha from the server, then a card with its answer credits the number; a used card is refused. */
    @Test
    public void topUpWithCaptchaCreditsOnceThenRefuses() throws Exception {
        String number = "50934000904";
        StartApp.signIn(number);
        SelfCareService selfCare = SelfCareService.of(StartApp.servers.accounts);
        // One card worth 50 is entered twice below; only the first use may credit it.
        String card = selfCare.issueCard(50);
        TopUpActivity activity = (TopUpActivity) StartApp.open(TopUpActivity.class.getName(), "");
        EditText cardInput = ((TextInputLayout) activity.findViewById(R.id.text_input_card_code)).getEditText();
        EditText captchaInput = ((TextInputLayout) activity.findViewById(R.id.text_input_captcha)).getEditText();
        // The first pass expects the toast naming the credited number, the second the refusal of
        // the card already used.
        for (String expected : new String[]{"the card was loaded to " + number, "the card is not valid"}) {
            View loading = activity.findViewById(R.id.loading_captcha);
            // Waits until the captcha has loaded and the server holds an answer for it; the id is
            // read from the activity on each call, so the answer matches the captcha on screen.
            waitFor(() -> loading.getVisibility() == View.GONE && selfCare.captchaAnswer(captchaId(activity)) != null);
            cardInput.setText(card);
            // The answer comes from the server's record for that captcha id, not from the image.
            captchaInput.setText(selfCare.captchaAnswer(captchaId(activity)));
            ShadowToast.reset();
            // The clock moves a full second before each tap, so the second pass's tap is not
            // dropped.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the button drops taps 800 ms apart
            activity.findViewById(R.id.button_submit).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
        // 0 + 50 from the first pass only; the refused second use adds nothing.
        assertEquals(50, selfCare.balance(number), 0);
    }

    /**
     * Reads the private captchaResponse field by reflection to get the id of the captcha on
     * screen; returns null while none has arrived.
     */
    private static String captchaId(TopUpActivity activity) {
        try {
            java.lang.reflect.Field field = TopUpActivity.class.getDeclaredField("captchaResponse");
            field.setAccessible(true);
            CaptchaResponse captcha = (CaptchaResponse) field.get(activity);
            return captcha == null ? null : captcha.getCaptchaId();
        } catch (ReflectiveOperationException e) {
            // A missing field shows up as IllegalStateException with the reflection error as its
            // cause.
            throw new IllegalStateException(e);
        }
    }

    /** The account screen lists the balance and data groups the operator holds. */
    @Test
    public void accountDetailListsBalances() throws Exception {
        String number = "50934000905";
        StartApp.signIn(number);
        SelfCareService.of(StartApp.servers.accounts).credit(number, 20);
        android.app.Activity activity = StartApp.open(TabSelfCareActivity.class.getName(), "TYPE=2");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is not null-checked here, so it must be set when the screen opens or the
        // lambda throws; the two rows are the account's groups.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // The credit of 20 is shown as "20.0" in the first row.
        assertTrue(rowText(list, 0), rowText(list, 0).contains("20.0"));
    }

    /** The store finder lists the operator's stores; picking a province keeps its stores only. */
    @Test
    public void storeFinderListsStores() throws Exception {
        StartApp.signIn("50934000906");
        // TYPE=6 opens the store finder; no credit is seeded.
        TabSelfCareActivity activity = (TabSelfCareActivity) StartApp.open(TabSelfCareActivity.class.getName(), "TYPE=6");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three stores come back; the check below reads the last row.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 2), rowText(list, 2).contains("Cap-Haitien Store"));
    }

    /** From the home's data package tile: the packages on sale; buying one takes its price. */
    @Test
    public void dataPackagesFromHomeBuyWithCredit() throws Exception {
        String number = "50934000907";
        StartApp.signIn(number);
        SelfCareService selfCare = SelfCareService.of(StartApp.servers.accounts);
        // Credit 30 against a price of 25 leaves 5.
        selfCare.credit(number, 30);
        android.app.Activity home = StartApp.open(TabSelfCareActivity.class.getName(), "TYPE=1");
        // The tile's click only records the start of the next activity; the following lines build
        // it from that recorded intent.
        home.findViewById(R.id.layout_data_package).performClick();
        TabSelfCareActivity activity = (TabSelfCareActivity) org.robolectric.Robolectric
                .buildActivity(TabSelfCareActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three packages are on sale; row 1 is bought.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // Taps the row's own buy button; the purchase is sent only by onPositiveClick below.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnBuy).performClick();   // DAY500 for 25
        // Toasts are cleared after the tap and before the confirm, so the wait below stops at the
        // purchase's answer.
        ShadowToast.reset();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SCDataPackagesFragment) ((SCDataPackagesFragment) f).onPositiveClick();
        }
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // The account holds exactly the one service bought, and 30 - 25 leaves 5.
        assertEquals(java.util.Collections.singletonList("DAY500"), selfCare.services(number));
        assertEquals(5, selfCare.balance(number), 0);
    }

    /** The operator's data report lists its packages under its title. */
    @Test
    public void dataReportListsPackages() throws Exception {
        StartApp.signIn("50934000908");
        // The report screen takes no TYPE extra.
        android.app.Activity activity = StartApp.open(ListDataPackagesActivity.class.getName(), "");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());
        // Row 1 starts with the package's name followed by its code in parentheses.
        assertTrue(rowText(list, 1), rowText(list, 1).startsWith("Nat Data (NATDATA)"));
    }

    /** The u-point home shows the points the account holds. */
    @Test
    public void upointHomeShowsPoints() throws Exception {
        String number = "50934000909";
        StartApp.signIn(number);
        // The 120 points are given at the server; the screen must render them through the
        // upoint_balance format.
        PointsService.of(StartApp.servers.accounts).giveUpoint(number, 120);
        android.app.Activity activity = StartApp.open(TabSelfCareActivity.class.getName(), "TYPE=25");
        // Built from the same resource with "120" as its argument, so the wording comes from the
        // app.
        String expected = activity.getString(R.string.upoint_balance, "120");
        waitFor(() -> expected.equals(text(activity, R.id.tv_upoint)));
        assertEquals(expected, text(activity, R.id.tv_upoint));
    }

    /** The home's gift tile opens the loyalty home with the member's points. */
    @Test
    public void giftTileOpensLoyaltyHome() throws Exception {
        String number = "50934000910";
        StartApp.signIn(number);
        // Loyalty points go through giveLoyalty; the loyalty home must show these 400.
        PointsService.of(StartApp.servers.accounts).giveLoyalty(number, 400);
        android.app.Activity home = StartApp.open(ModuleActivity.class.getName(), "TYPE=26");
        // The click only records the start of MainKoreKliyanActivity, which is then built from
        // that intent.
        home.findViewById(R.id.layout_gift).performClick();
        android.app.Activity loyalty = org.robolectric.Robolectric
                .buildActivity(MainKoreKliyanActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // kore_points is filled with String.format and then compared with txt_point.
        String expected = String.format(loyalty.getString(R.string.kore_points), "400");
        waitFor(() -> expected.equals(text(loyalty, R.id.txt_point)));
        assertEquals(expected, text(loyalty, R.id.txt_point));
    }
}
