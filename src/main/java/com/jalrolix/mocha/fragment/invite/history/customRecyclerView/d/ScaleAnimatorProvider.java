/*
 * Builds two animators that grow a view's horizontal and vertical scale from a start factor up to
 * full size. Together they make the view expand into place. The start factor is half size unless a
 * caller passes another value.
 */
package com.jalrolix.mocha.fragment.invite.history.customRecyclerView.d;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleAnimatorProvider implements AnimatorProvider {
    private final float scale;

    public ScaleAnimatorProvider() {
        this(0.5f);
    }

    public ScaleAnimatorProvider(float scale) {
        this.scale = scale;
    }

    @Override
    public Animator[] createAnimators(View background) {
        return new ObjectAnimator[] {
                ObjectAnimator.ofFloat(background, "scaleX", scale, 1f),
                ObjectAnimator.ofFloat(background, "scaleY", scale, 1f),
        };
    }
}
