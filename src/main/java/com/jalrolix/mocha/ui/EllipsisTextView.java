package com.jalrolix.mocha.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalrolix.mocha.helper.emoticon.EmoticonCache;
import com.jalrolix.mocha.helper.emoticon.TextDecodeTask;

/**
 * A one- or few-line text (titles, statuses, previews) that shows emoticons: the plain text at
 * once, then the decoded text when TextDecodeTask has it, unless the view shows another text by
 * then (compared by text id).
 */
public class EllipsisTextView extends AppCompatTextView {
    protected int textId;

    public EllipsisTextView(Context context) {
        super(context);
        init();
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public int getTextId() {
        return textId;
    }

    public void setTextSpanned(Spanned spanned) {
        setText(spanned);
    }

    /**
     * Shows {@code text} with its emoticons. {@code textId} names the text (callers use its hash);
     * {@code source} is what TextDecodeTask reads the text from (the text itself, a contact, a
     * message).
     */
    public void setEmoticon(Context context, String text, int textId, Object source) {
        this.textId = textId;
        if (TextUtils.isEmpty(text)) {
            setText("");
            return;
        }
        EmoticonCache cache = EmoticonCache.getInstance(context);
        Spanned cached = cache.get(text);
        if (cached != null) {
            setText(cached);
            return;
        }
        setText(text);
        new TextDecodeTask(this, cache, cache.getImageGetter(), false)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
    }
}
