package com.jalrolix.mocha.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "Smart text": marks the phone numbers, e-mail addresses, web links and app deep links of a text
 * as tappable; a tap reports the matched text and its type.
 */
public final class SmartText {
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_URL = 3;
    public static final int TYPE_DEEP_LINK = 4;
    private static final Pattern DEEP_LINK = Pattern.compile("\\b(?:natcom|mcinsider|myviettel)://\\S+");
    private static final Pattern PHONE = Pattern.compile("(?<![\\w+])\\+?\\d[\\d .\\-]{6,14}\\d(?!\\w)");

    /** Told which marked text was tapped. */
    public interface Callback {
        void onSmartText(String text, int type);
    }

    private SmartText() {
    }

    /** Marks the text in place; true when something was marked. */
    public static boolean linkify(SpannableString text, Callback callback) {
        boolean linked = mark(text, DEEP_LINK, TYPE_DEEP_LINK, callback);
        linked |= mark(text, Patterns.WEB_URL, TYPE_URL, callback);
        linked |= mark(text, Patterns.EMAIL_ADDRESS, TYPE_EMAIL, callback);
        linked |= mark(text, PHONE, TYPE_PHONE, callback);
        return linked;
    }

    private static boolean mark(SpannableString text, Pattern pattern, final int type, final Callback callback) {
        boolean found = false;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // A longer match takes over the marks that lie inside it; any other overlap keeps the first.
            ClickableSpan[] marked = text.getSpans(start, end, ClickableSpan.class);
            boolean inside = true;
            for (ClickableSpan span : marked) {
                inside &= text.getSpanStart(span) >= start && text.getSpanEnd(span) <= end
                        && text.getSpanEnd(span) - text.getSpanStart(span) < end - start;
            }
            if (!inside) continue;
            for (ClickableSpan span : marked) text.removeSpan(span);
            final String value = matcher.group();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (callback != null) callback.onSmartText(value, type);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        return found;
    }
}
