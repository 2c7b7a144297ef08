package com.jalrolix.mocha.module.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.selfcare.fragment.SCDataPlusFragment;
import com.natcom.standin.SelfCareService;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The self-care home (the module screen's self-care tab) shows the account's balance and data package; data plus buys volume with credit. */
@RunWith(RobolectricTestRunner.class)
public class TabSelfCareActivityTest {
    private static final String NUMBER = "50934000901";

    private static void waitFor(BooleanSupplier state) throws Exception {
        for (int i = 0; i < 100 && !state.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBalanceAndDataPackage() throws Exception {
        StartApp.signIn(NUMBER);
        SelfCareService.of(StartApp.servers.accounts).credit(NUMBER, 500);
        android.app.Activity activity = StartApp.open(ModuleActivity.class.getName(), "TYPE=26");
        waitFor(() -> text(activity, R.id.txt_pack_name).length() > 0);
        assertEquals("NATDATA", text(activity, R.id.txt_pack_name));
        assertTrue(text(activity, R.id.txt_main_acc), text(activity, R.id.txt_main_acc).startsWith("5"));
    }

    /** A priced level is bought while the credit lasts; past it the server refuses and the screen says so. */
    @Test
    public void dataPlusBuysWhileCreditLasts() throws Exception {
        String number = "50934000902";
        StartApp.signIn(number);
        SelfCareService.of(StartApp.servers.accounts).credit(number, 15);
        TabSelfCareActivity activity = (TabSelfCareActivity) StartApp.open(TabSelfCareActivity.class.getName(), "TYPE=26,DATA=NATDATA");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());
        SCDataPlusFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SCDataPlusFragment) fragment = (SCDataPlusFragment) f;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();   // 100 MB for 10
        for (String expected : new String[]{"sc_send_request_successfully", "sc_send_request_unsuccessfully"}) {
            ShadowToast.reset();
            fragment.onPositiveClick();
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            View toast = ShadowToast.getLatestToast().getView();
            int id = activity.getResources().getIdentifier(expected, "string", activity.getPackageName());
            assertEquals(activity.getString(id), ((TextView) toast.findViewById(R.id.txt_message)).getText().toString());
        }
    }
}
