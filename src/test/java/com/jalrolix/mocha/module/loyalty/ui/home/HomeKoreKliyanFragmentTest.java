package com.jalrolix.mocha.module.loyalty.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.ui.dialogs.CongratulationDialog;
import com.jalrolix.mocha.module.loyalty.ui.main.MainKoreKliyanActivity;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The loyalty home opened as module 31 asks its server for the home data; a failed answer shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class HomeKoreKliyanFragmentTest {

    @Test
    public void homeLoadFailureShowsEmptyView() throws Exception {
        StartApp.signIn("50934000931");
        ModuleActivity activity = (ModuleActivity) StartApp.open(ModuleActivity.class.getName(), "TYPE=31");
        View loading = activity.findViewById(R.id.loadingFrame);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_back).getVisibility());
        for (int i = 0; i < 200 && loading.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.progress_bar_layout).getVisibility());
    }

    /** A gift picked at home opens its detail; an exchange the server does not confirm shows no congratulation. */
    @Test
    public void unconfirmedExchangeShowsNoCongratulation() throws Exception {
        StartApp.signIn("50934000935");
        ModuleActivity home = (ModuleActivity) StartApp.open(ModuleActivity.class.getName(), "TYPE=31");
        HomeKoreKliyanFragment fragment = (HomeKoreKliyanFragment) home.getSupportFragmentManager().findFragmentById(R.id.module_container);
        fragment.onGiftClick(new Gson().fromJson("{\"name\":\"Data 1GB\",\"point\":150,\"type\":\"DATA\",\"amountGift\":1,\"contentTranfer\":\"1GB\"}", HomeGift.class));
        Intent next = shadowOf(home).getNextStartedActivity();
        MainKoreKliyanActivity detail = Robolectric.buildActivity(MainKoreKliyanActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        detail.findViewById(R.id.btn_redeem_on_detail).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm_redeem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CongratulationDialog);
    }
}
