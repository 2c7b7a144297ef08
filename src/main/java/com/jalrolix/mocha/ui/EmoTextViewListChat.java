package com.jalrolix.mocha.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import com.jalrolix.mocha.helper.emoticon.EmoticonCache;
import com.jalrolix.mocha.helper.emoticon.TextDecodeTask;

import app.listener.OnRequestFailureListener;


/**
 * The text of a chat bubble: emoticons as in EllipsisTextView, and {@link SmartText}: phone
 * numbers, e-mail addresses, web links and app deep links can be tapped; the listener gets the
 * tapped text and its type.
 */
public class EmoTextViewListChat extends EllipsisTextView {
    private OnRequestFailureListener smartTextListener;

    public EmoTextViewListChat(Context context) {
        super(context);
    }

    public EmoTextViewListChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a message text. {@code textId} names the message (its id), {@code source} is what the
     * emoticon decoder reads the text from (the message).
     */
    public void setEmoticon(String text, int textId, OnRequestFailureListener listener,
                            View.OnLongClickListener longClickListener, Object source) {
        this.textId = textId;
        this.smartTextListener = listener;
        setOnLongClickListener(longClickListener);
        if (TextUtils.isEmpty(text)) {
            setText("");
            return;
        }
        EmoticonCache cache = EmoticonCache.getInstance(getContext());
        Spanned cached = cache.get(text);
        if (cached != null) {
            setTextSpanned(cached);
            return;
        }
        setTextSpanned(new SpannableString(text));
        new TextDecodeTask(this, cache, cache.getImageGetter(), true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
    }

    /** Shows a fixed text (no emoticons), with its smart text. */
    public void setNormalText(String text, OnRequestFailureListener listener,
                              View.OnLongClickListener longClickListener) {
        this.textId = text == null ? 0 : text.hashCode();
        this.smartTextListener = listener;
        setOnLongClickListener(longClickListener);
        setTextSpanned(new SpannableString(text == null ? "" : text));
    }

    @Override
    public void setTextSpanned(Spanned spanned) {
        SpannableString text = new SpannableString(spanned);
        boolean linked = SmartText.linkify(text, (value, type) -> {
            if (smartTextListener != null) smartTextListener.onFailure2(value, type);
        });
        setText(text);
        setMovementMethod(linked ? LinkMovementMethod.getInstance() : null);
        if (linked) setLongClickable(true);
    }
}
