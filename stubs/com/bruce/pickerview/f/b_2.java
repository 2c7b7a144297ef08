// Stand-in for the pickerview library's one-list picker (not served), under the names the code uses:
// c_2 its builder (a(list), a(title), b/c(cancel/confirm text), a/c(int) text sizes, b(int) first
// position, a() build), d_2 its listener a(text, position), a(activity) shows it.
package com.bruce.pickerview.f;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final c_2 builder;

    private b_2(c_2 builder) {
        this.builder = builder;
    }

    public void a(Activity activity) {
        final String[] items = builder.items.toArray(new String[0]);
        final int[] checked = {Math.max(0, Math.min(builder.position, items.length - 1))};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setSingleChoiceItems(items, checked[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked[0] = which;
                    }
                })
                .setPositiveButton(builder.confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checked[0] < items.length) {
                            builder.listener.a(items[checked[0]], checked[0]);
                        }
                    }
                })
                .setNegativeButton(builder.cancelText, null)
                .create();
        dialog.show();
        if (builder.buttonTextSize > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(builder.buttonTextSize);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(builder.buttonTextSize);
        }
    }

    public interface d_2 {
        void a(String text, int position);
    }

    public static class c_2 {
        private final d_2 listener;
        private final List<String> items = new ArrayList<>();
        private String title;
        private String cancelText;
        private String confirmText;
        private int buttonTextSize;
        private int position;

        public c_2(Context context, d_2 listener) {
            this.listener = listener;
        }

        public c_2 a(ArrayList<String> items) {
            this.items.clear();
            this.items.addAll(items);
            return this;
        }

        public c_2 a(String title) {
            this.title = title;
            return this;
        }

        public c_2 b(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public c_2 c(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public c_2 a(int buttonTextSize) {
            this.buttonTextSize = buttonTextSize;
            return this;
        }

        // The platform list keeps its own item text size.
        public c_2 c(int viewTextSize) {
            return this;
        }

        public c_2 b(int position) {
            this.position = position;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
