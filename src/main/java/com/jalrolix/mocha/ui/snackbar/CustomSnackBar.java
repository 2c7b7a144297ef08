/*
 * Shows a custom snackbar whose content view is inflated from a layout, with a title, an optional
 * action button and a scale-in animation. `make` walks up from a given view to pick a parent,
 * inflates the content and links it to a content callback through a weak reference. The base bar
 * drives the animations through that callback, and the first out-animation call routes back into
 * this class's `dismiss`. `show` and `dismiss` report to an optional listener that can be muted.
 * The `active` flag makes sure the dismiss event is reported at most once.
 */
package com.jalrolix.mocha.ui.snackbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import c.g.b.menu.Logger;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.natcom.superapp.R;

import java.lang.ref.WeakReference;

public class CustomSnackBar extends BaseTransientBottomBar<CustomSnackBar> {
    /**
     * Suffixed with the creation time in milliseconds, so log lines from bars created at different
     * moments can be told apart.
     */
    private final String logTag = "CustomSnackBar-" + System.currentTimeMillis();
    private SnackBarListener listener;
    /**
     * When false, `show` and `dismiss` still run but the listener is not called.
     */
    private boolean listenerEnabled = true;
    /**
     * Starts true in the constructor and is cleared by the first `dismiss`, so `onDismiss` fires
     * at most once even if `dismiss` runs again.
     */
    private boolean active;
    private CustomSnackBarView contentView;

    /**
     * Clears the base bar view's background and padding, so only the inflated content's own
     * drawing and margins are visible around it.
     */
    public CustomSnackBar(@NonNull ViewGroup parent, @NonNull CustomSnackBarView content, BaseTransientBottomBar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
        contentView = content;
        this.active = true;
        getView().setBackgroundColor(ContextCompat.getColor(parent.getContext(), android.R.color.transparent));
        getView().setPaddingRelative(0, 0, 0, 0);
    }

    /**
     * Throws `IllegalArgumentException` only when the walk up from `view` finds no `ViewGroup` to
     * use as parent. The inflated layout's root must be a `CustomSnackBarView`, or the cast fails.
     */
    public static CustomSnackBar make(View view) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        } else {
            // Inflated with `attachToRoot` false: the base bar adds the content to its own view,
            // and `parent` only supplies layout params.
            CustomSnackBarView customView = (CustomSnackBarView) LayoutInflater.from(view.getContext()).inflate(R.layout.layout_custom_snackbar, parent, false);
            CustomSnackBar.CustomViewCallback callback = new CustomSnackBar.CustomViewCallback(customView);
            CustomSnackBar quiSnackbar = new CustomSnackBar(parent, customView, callback);
            // The callback is built before the bar exists, so the bar is handed to it afterwards.
            // The weak reference means the callback alone does not keep the bar reachable.
            callback.setSnackBar(new WeakReference<>(quiSnackbar));

            return quiSnackbar;
        }
    }

    /**
     * A `ViewGroup` argument is returned as-is. Otherwise the walk climbs parents and prefers the
     * first `CoordinatorLayout` or the frame with id `android.R.id.content`. Failing those, it
     * returns the last plain `FrameLayout` seen, the one nearest the root, or null if none.
     */
    private static ViewGroup findSuitableParent(View view) {
        if (view instanceof ViewGroup) {
            return (ViewGroup) view;
        }
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }

            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }

                // Overwritten on every `FrameLayout` met while climbing, so the frame kept is the
                // one closest to the root.
                fallback = (ViewGroup) view;
            }

            if (view != null) {
                ViewParent parent = view.getParent();
                // A parent that is not a `View`, such as the view root, ends the loop.
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        return fallback;
    }

    /**
     * Records the dismissal and tells the listener before handing off to the base class, which
     * always runs, even on repeat calls.
     */
    @Override
    public void dismiss() {
        Logger.log(logTag, "dismiss");
        if (this.active) {
            this.active = false;
            if (this.listenerEnabled && this.listener != null) {
                this.listener.onDismiss();
            }
        }
        super.dismiss();
    }

    /**
     * A resource id of 0 or less hides the button (see `CustomSnackBarView.setButtonAction`),
     * while the click listener is still set. Returns this for chaining.
     */
    public CustomSnackBar setAction(int text, View.OnClickListener listener) {
        if (contentView != null) {
            contentView.setButtonAction(text);
            contentView.setButtonActionListener(listener);
        }

        return this;
    }

    /**
     * A resource id of 0 or less clears the title.
     */
    public CustomSnackBar setText(int text) {
        if (contentView != null) {
            contentView.setTitle(text);
        }

        return this;
    }

    /**
     * The listener is told after the base class has queued the bar for display, not after the
     * in-animation ends.
     */
    @Override
    public void show() {
        super.show();
        Logger.log(logTag, "show");
        if (this.listenerEnabled && this.listener != null) {
            this.listener.onShow();
        }
    }

    public CustomSnackBar setListener(CustomSnackBar.SnackBarListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomSnackBar setListenerEnabled(boolean listenerEnabled) {
        this.listenerEnabled = listenerEnabled;
        return this;
    }

    /**
     * Changes only the bar view's existing layout params: relative params get a rule, frame or
     * linear params get gravity. Params of any other type are left unchanged. A null `position`
     * throws from the switch, since that sits outside the try blocks.
     */
    public CustomSnackBar setPosition(SnackBarPosition position) {
        switch (position) {
            case TOP:
                try {
                    View view = getView();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) params;
                        // Rules are added, not replaced, so a rule set by an earlier call stays on
                        // the params.
                        relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        view.setLayoutParams(relParams);
                    } else if (params instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
                        frameParams.gravity = Gravity.TOP;
                        view.setLayoutParams(frameParams);
                    } else if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams linParams = (LinearLayout.LayoutParams) params;
                        linParams.gravity = Gravity.TOP;
                        view.setLayoutParams(linParams);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CENTER:
                try {
                    View view = getView();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) params;
                        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        view.setLayoutParams(relParams);
                    } else if (params instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
                        frameParams.gravity = Gravity.CENTER;
                        view.setLayoutParams(frameParams);
                    } else if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams linParams = (LinearLayout.LayoutParams) params;
                        linParams.gravity = Gravity.CENTER;
                        view.setLayoutParams(linParams);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BOTTOM:
                try {
                    View view = getView();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) params;
                        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        view.setLayoutParams(relParams);
                    } else if (params instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
                        frameParams.gravity = Gravity.BOTTOM;
                        view.setLayoutParams(frameParams);
                    } else if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams linParams = (LinearLayout.LayoutParams) params;
                        linParams.gravity = Gravity.BOTTOM;
                        view.setLayoutParams(linParams);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * Animates the content for the base bar and turns the base class's first out-animation request
     * into a call to this bar's `dismiss`.
     */
    private static class CustomViewCallback implements BaseTransientBottomBar.ContentViewCallback {
        private final String logTag = "CustomViewCallback-" + System.currentTimeMillis();
        private CustomSnackBarView customView;
        private WeakReference<CustomSnackBar> snackBarRef;
        /**
         * True until the first `animateContentOut`, so later out-animation calls do nothing.
         */
        private boolean outPending;

        public CustomViewCallback(CustomSnackBarView customView) {
            this.customView = customView;
            this.outPending = true;
        }

        public void setSnackBar(WeakReference<CustomSnackBar> snackBarRef) {
            this.snackBarRef = snackBarRef;
        }

        /**
         * Scales the constraint child from 0 to full size on both axes at once. Delay and duration
         * come from the base class, and the overshoot interpolator makes the content grow slightly
         * past full size before it settles. Nothing animates if the child is missing.
         */
        @Override
        public void animateContentIn(int delay, int duration) {
            Logger.log(logTag, "animateContentIn delay: " + delay + ", duration: " + duration);

            if (customView != null) {
                View contentView = customView.getConstraintView();
                if (contentView != null) {
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(contentView, View.SCALE_X, 0f, 1f);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(contentView, View.SCALE_Y, 0f, 1f);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(duration);
                    animatorSet.setInterpolator(new OvershootInterpolator());
                    animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
                    animatorSet.setStartDelay(delay);
                    animatorSet.start();
                }
            }
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            Logger.log(logTag, "animateContentOut delay: " + delay + ", duration: " + duration);

            if (outPending) {
                outPending = false;
                // The bar may already have been collected, so the reference is read and checked
                // before use. Calling `dismiss` here goes through the override above, so the
                // listener learns of timeouts and swipes that end in an out-animation.
                if (snackBarRef != null && snackBarRef.get() != null && snackBarRef.get().isShown()) {
                    snackBarRef.get().dismiss();
                }
            }
        }
    }

    /**
     * Notified only while listener calls are enabled through `setListenerEnabled`.
     */
    public interface SnackBarListener {
        /**
         * Called when a SnackBar is shown
         */
        void onShow();

        /**
         * Called when a SnackBar is dismissed
         */
        void onDismiss();
    }
}
