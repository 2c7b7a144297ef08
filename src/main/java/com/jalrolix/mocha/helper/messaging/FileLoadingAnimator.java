/*
 * Plays a one-shot progress animation on the chat row view that is currently registered for a
 * message. When the animation ends, it hides the loading overlay and clears the message's
 * showing-animation flag. The view is looked up in ViewIdRegistry by message id and checked
 * against the reverse view-to-id map, so a view now bound to another message is left alone. All
 * view work is posted to the registry's main-thread Handler, which is created first if it is
 * unset. Apart from a null message, each path that skips the animation resets the flag, and so do
 * the end and cancel callbacks.
 */
package com.jalrolix.mocha.helper.messaging;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.ui.DonutProgress;

import java.io.Serializable;

public class FileLoadingAnimator implements Serializable {
    private static final String TAG = FileLoadingAnimator.class.getSimpleName();
    private Context context;
    private ChatMessage message;

    /**
     * Only stores the message and the context that is later used to inflate the animator; nothing
     * runs until startLoadingAnimation is called.
     */
    public FileLoadingAnimator(ChatMessage message, Context context) {
        this.message = message;
        this.context = context;
    }

    public void startLoadingAnimation() {
        if (message == null)
            return;
        final int messageId = message.getId();
        // Returns null when no view is registered for this message id, which leads to the else
        // branch at the end.
        final View convertView = ViewIdRegistry.getViewById(messageId);
        if (convertView != null) {
            // The reverse lookup gives -1 or the id the view was last registered for; a mismatch
            // means the view now belongs to another message, so it is not animated.
            int viewId = ViewIdRegistry.getIdByView(convertView);
            if (viewId != message.getId()) {
                Logger.info(TAG, "wtf, messageId != mReengMessage.getId()");
                message.setShowingAnimation(false);
                return;
            }

            // The Handler is null until initMainHandler runs and again after
            // ViewIdRegistry.clearAll.
            if (ViewIdRegistry.getMainHandler() == null) {
                ViewIdRegistry.initMainHandler();
            }
            // Views may only be touched on the UI thread, so the lookups and the animation run in
            // a Runnable posted to the main looper rather than on the caller's thread.
            ViewIdRegistry.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    final View loadingView = convertView.findViewById(R.id
                            .message_detail_file_loading);
                    final DonutProgress progressBarFirst = convertView.findViewById(R.id
                            .progress_bar_first);
                    final DonutProgress progressBarSecond =convertView.findViewById(R.id
                            .progress_bar_second);
                    loadingView.setVisibility(View.VISIBLE);
                    // The first ring is hidden and the second shown, and only the second is the
                    // animation target.
                    progressBarFirst.setVisibility(View.GONE);
                    progressBarSecond.setVisibility(View.VISIBLE);
                    // The inflated resource is cast to AnimatorSet, so progress_anim must define a
                    // set; setTarget on the set applies to its child animators.
                    AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
                            context, R.animator
                                    .progress_anim);
                    set.setInterpolator(new DecelerateInterpolator());
                    set.setTarget(progressBarSecond);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            Logger.info(TAG, "onAnimationStart");
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The overlay is hidden only on this natural end; on cancel it stays
                            // visible and only the flag is cleared.
                            Logger.info(TAG, "onAnimationEnd");
                            loadingView.setVisibility(View.GONE);
                            message.setShowingAnimation(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            message.setShowingAnimation(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    set.start();
                }
            });
        } else {
            message.setShowingAnimation(false);
            Logger.info(TAG, "convertView null");
        }
    }
}
