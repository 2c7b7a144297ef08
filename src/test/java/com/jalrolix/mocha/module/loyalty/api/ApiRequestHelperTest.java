/*
 * Feeds a canned LoyaltyResponse through ApiRequestHelper.execute and records, in order, every
 * view and callback method the helper calls. Before each test the io scheduler is replaced with
 * trampoline, and it is reset after. Idling the main looper then delivers whatever the helper
 * posts there. Comparing the whole events list checks both which methods ran and the order they
 * ran in.
 */
package com.jalrolix.mocha.module.loyalty.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.module.loyalty.base.BaseView;
import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;
import com.jalrolix.mocha.module.loyalty.models.Redeem;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** A loyalty call's reply goes to the callback on success and to the view's token-expired state on 401. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiRequestHelperTest {
    /**
     * Holds one string per call, for example "success:200" or "error:" followed by the message.
     */
    private final List<String> events = new ArrayList<>();

    private final BaseView view = new BaseView() {
        @Override public void showError(String s) { events.add("error:" + s); }
        @Override public void showLoading() { events.add("loading"); }
        @Override public void hideLoading() { events.add("loaded"); }
        @Override public void showTokenExpired() { events.add("expired"); }
        @Override public void onError() { events.add("onError"); }
    };

    private final LoyaltyCallback<LoyaltyResponse<Redeem>> callback = new LoyaltyCallback<LoyaltyResponse<Redeem>>() {
        @Override public void onSuccess(LoyaltyResponse<Redeem> response) { events.add("success:" + response.getCode()); }
        @Override public void onError(Throwable throwable) { events.add("failure"); }
    };

    @Before
    public void setUp() {
        // Any io scheduler the helper asks for becomes trampoline, which runs the work at once on
        // the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private void run(String json) {
        LoyaltyResponse<Redeem> reply = new Gson().fromJson(json, new TypeToken<LoyaltyResponse<Redeem>>() { }.getType());
        // Observable.just emits the parsed reply once. With both flags true, the events show
        // loading shown before the reply and hidden after it.
        ApiRequestHelper.create(view).execute(Observable.just(reply), true, true, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okReplyReachesCallback() {
        run("{\"code\":200,\"message\":\"ok\"}");
        assertEquals("[loading, loaded, success:200]", events.toString());
    }

    @Test
    public void unauthorisedReplyShowsTokenExpired() {
        run("{\"code\":401,\"message\":\"token\"}");
        // A 401 code goes to showTokenExpired instead of the callback, so neither onSuccess nor
        // any error method is recorded.
        assertEquals("[loading, loaded, expired]", events.toString());
    }
}
