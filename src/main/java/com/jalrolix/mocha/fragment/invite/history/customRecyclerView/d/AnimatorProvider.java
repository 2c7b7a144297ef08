package com.jalrolix.mocha.fragment.invite.history.customRecyclerView.d;

import android.animation.Animator;
import android.view.View;

/**
 * Creates custom {@link Animator} instances for a given {@link View}
 */
public interface AnimatorProvider {
    /**
     * Creates the animators to run on the given view.
     *
     * @param background the view to animate
     */
    Animator[] createAnimators(View background);
}
