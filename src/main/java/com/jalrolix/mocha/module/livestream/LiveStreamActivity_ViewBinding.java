/*
 * Copies four views of the live stream screen into fields of a LiveStreamActivity and clears them
 * again. The constructor looks each view up by id in the source view; ButterKnife throws if a
 * required view is missing or has another type. unbind nulls the same fields and may run only once
 * per binding.
 */
package com.jalrolix.mocha.module.livestream;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.view.NonSwipeableViewPager;

public class LiveStreamActivity_ViewBinding implements Unbinder {
    private LiveStreamActivity target;

    @UiThread
    public LiveStreamActivity_ViewBinding(LiveStreamActivity target, View source) {
        // Kept so unbind can reach the same activity later.
        this.target = target;

        // The quoted field name appears in the exception thrown when the view is missing.
        target.ivVideo = Utils.findRequiredViewAsType(source, R.id.ivVideo, "field 'ivVideo'", ImageView.class);
        target.frVideo = Utils.findRequiredViewAsType(source, R.id.frVideo, "field 'frVideo'", FrameLayout.class);
        target.frController = Utils.findRequiredViewAsType(source, R.id.frController, "field 'frController'", FrameLayout.class);
        target.pagerComment = Utils.findRequiredViewAsType(source, R.id.pagerComment, "field 'pagerComment'", NonSwipeableViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveStreamActivity target = this.target;
        // A second unbind call lands here because the reference was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity drop its references to the view hierarchy.
        target.ivVideo = null;
        target.frVideo = null;
        target.frController = null;
        target.pagerComment = null;
    }
}
