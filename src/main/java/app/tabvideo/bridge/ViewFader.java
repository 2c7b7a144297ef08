/*
 * Fades a hidden view in to full opacity and optionally reports when the fade ends.
 */
package app.tabvideo.bridge;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public class ViewFader {

      /**
       * A null view or one already visible is left untouched, and the listener is not called.
       * Otherwise the view is made visible at alpha 0 before the animation starts, so it does not
       * show first at its old alpha.
       */
      public static void fadeIn(final View view, int durationMs, final AnimationEndListener listener) {
            if(view == null || view.getVisibility() == View.VISIBLE) return;
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0.f);
            ViewPropertyAnimatorListener animatorListener = new ViewPropertyAnimatorListener() {
                  @Override
                  public void onAnimationStart(View view) {
                  }

                  @Override
                  public void onAnimationEnd(View v) {
                        // Only the end event is forwarded; the start and cancel events are
                        // ignored.
                        if (listener != null) {
                              listener.onAnimationEnd(v);
                        }
                  }

                  @Override
                  public void onAnimationCancel(View view) {
                  }
            };
            ViewCompat.animate(view).alpha(1.f).setDuration(durationMs).setListener(animatorListener);
      }

      public interface AnimationEndListener {
            void onAnimationEnd(View view);
      }
}
