package com.jalrolix.mocha.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.SmartText;

/**
 * A description that shows its first lines and "Read more" while collapsed, and marks its links
 * (see {@link SmartText}); the listeners are told of a "Read more" tap and of a link tap.
 */
public class LinkTextView extends AppCompatTextView {
    /** The collapsed text was asked to open. */
    public interface OnReadMoreListener {
        void onReadMore();
    }

    /** A marked link was tapped; {@code type} is a {@link SmartText} type. */
    public interface OnLinkListener {
        void onTextAction(String text, int type);
    }

    private static final int COLLAPSED_LENGTH = 150;
    private OnReadMoreListener readMoreListener;
    private OnLinkListener linkListener;
    private int readMoreColor;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnReadMoreListener(OnReadMoreListener listener) {
        this.readMoreListener = listener;
    }

    public void setOnLinkListener(OnLinkListener listener) {
        this.linkListener = listener;
    }

    /** The colour (a colour resource) of "Read more". */
    public void setColorReadMore(int colorRes) {
        this.readMoreColor = ContextCompat.getColor(getContext(), colorRes);
    }

    /** Shows {@code content}, cut with "Read more" when {@code collapse} and it is long. */
    public void setContent(String content, boolean collapse) {
        String text = content == null ? "" : content.trim();
        boolean cut = collapse && text.length() > COLLAPSED_LENGTH;
        SpannableString body = new SpannableString(cut ? text.substring(0, COLLAPSED_LENGTH).trim() + "… " : text);
        boolean linked = SmartText.linkify(body, (value, type) -> {
            if (linkListener != null) linkListener.onTextAction(value, type);
        });
        SpannableStringBuilder builder = new SpannableStringBuilder(body);
        if (cut) {
            int start = builder.length();
            builder.append(getContext().getString(R.string.read_more));
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (readMoreListener != null) readMoreListener.onReadMore();
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (readMoreColor != 0) {
                builder.setSpan(new ForegroundColorSpan(readMoreColor), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
        setMovementMethod(linked || cut ? LinkMovementMethod.getInstance() : null);
        setEllipsize(cut ? null : TextUtils.TruncateAt.END);
    }
}
