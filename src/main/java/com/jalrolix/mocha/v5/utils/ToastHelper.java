package com.jalrolix.mocha.v5.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.natcom.superapp.R;

/**
 * Toasts of the v5 screens: a plain text toast, or one with an icon (a check mark for done, or a
 * given drawable).
 */
public final class ToastHelper {

    public enum Type {
        normal, done, customImage
    }

    private ToastHelper() {
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, 0, 0, Type.normal);
    }

    /**
     * yOffset above 0 moves the toast that far up from the bottom; icon is used by customImage.
     */
    public static void showToast(Context context, String text, int yOffset, int icon, Type type) {
        if (context == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
        if (type != Type.normal) {
            View view = LayoutInflater.from(app).inflate(R.layout.toast_v5, null);
            ((TextView) view.findViewById(R.id.tvToast)).setText(text);
            ImageView iconView = view.findViewById(R.id.ivToast);
            iconView.setImageResource(type == Type.done ? R.drawable.ic_v5_toast_done : icon);
            toast.setView(view);
        }
        if (yOffset > 0) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
        toast.show();
    }
}
