/*
 * Builds an effect with a type and an enabled flag; show draws it as a temporary full-size layer
 * added on top of the activity's content view. Each heart is an ImageView animated on its own. The
 * layer is removed after the longest animation can end, so nothing stays on screen.
 */
package com.jalrolix.mocha.ui.emoticon;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.natcom.superapp.R;

import java.util.Random;

/**
 * The effect a special sticker plays over the chat: hearts fall across the screen for two
 * seconds. Off when the user turned emoticon effects off.
 */
public class EmoticonDialog {
    /** The one kind of effect there is: falling hearts. */
    private static final int TYPE_HEARTS = 0;
    private static final int COUNT = 14;
    private static final long DURATION = 2000L;
    private final int type;
    private final boolean enabled;

    private EmoticonDialog(Builder builder) {
        this.type = builder.type;
        this.enabled = builder.enabled;
    }

    /** Plays the effect over {@code activity}'s content. */
    public void show(Activity activity) {
        // Does nothing when disabled, for any type but 0, or when the activity is missing or
        // finishing.
        if (!enabled || type != TYPE_HEARTS || activity == null || activity.isFinishing()) return;
        final ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) return;
        final FrameLayout layer = new FrameLayout(activity);
        root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int size = Math.round(32 * metrics.density);
        Random random = new Random();
        for (int i = 0; i < COUNT; i++) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(R.drawable.ic_reaction_love);
            // Random.nextInt needs a positive bound, so a screen narrower than one heart still
            // gets a bound of 1. Starting at y = -size hides each heart above the top edge.
            icon.setX(random.nextInt(Math.max(1, metrics.widthPixels - size)));
            icon.setY(-size);
            layer.addView(icon, new FrameLayout.LayoutParams(size, size));
            // Each heart waits 0 to 999 ms and falls for 1000 to 1999 ms, so every heart lands
            // within the 2000 ms of DURATION.
            icon.animate().translationY(metrics.heightPixels).rotation(random.nextInt(360))
                    .setStartDelay(random.nextInt((int) (DURATION / 2)))
                    .setDuration(DURATION / 2 + random.nextInt((int) (DURATION / 2))).start();
        }
        // Removing the layer at DURATION plus 200 ms means it goes only after every animation has
        // finished.
        layer.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(layer);
            }
        }, DURATION + 200);
    }

    public static class Builder {
        private int type;
        private boolean enabled = true;

        public Builder(Activity activity) {
        }

        /** The effect's kind (0: falling hearts; no other kind is drawn). */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public EmoticonDialog build() {
            return new EmoticonDialog(this);
        }
    }
}
