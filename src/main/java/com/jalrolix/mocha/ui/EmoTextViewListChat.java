package com.jalrolix.mocha.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.TagHelper;
import com.jalrolix.mocha.helper.emoticon.EmoticonCache;
import com.jalrolix.mocha.helper.emoticon.TextDecodeTask;

import java.util.ArrayList;

import app.listener.SmartTextClickListener;


/**
 * The text of a chat bubble: emoticons as in EllipsisTextView, and {@link SmartText}: phone
 * numbers, e-mail addresses, web links and app deep links can be tapped; the listener gets the
 * tapped text and its type.
 */
public class EmoTextViewListChat extends EllipsisTextView {
    private SmartTextClickListener smartTextListener;
    private ApplicationController app;
    private ArrayList<TagMocha> tags = new ArrayList<>();
    private TagMocha.OnClickTag tagListener;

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
    public void setEmoticon(String text, int textId, SmartTextClickListener listener,
                            View.OnLongClickListener longClickListener, Object source) {
        this.tags = new ArrayList<>();
        this.tagListener = null;
        showText(text, textId, listener, longClickListener, source);
    }

    /**
     * Shows a message text in which people are tagged: each tag ("@number") is written as the
     * tagged name and can be tapped, which tells {@code tagListener} the number and name.
     */
    public void setEmoticonWithTag(ApplicationController app, String text, int textId, Object source,
                                   ArrayList<TagMocha> tags, TagMocha.OnClickTag tagListener,
                                   SmartTextClickListener listener, View.OnLongClickListener longClickListener) {
        this.app = app;
        this.tags = tags == null ? new ArrayList<>() : tags;
        this.tagListener = tagListener;
        showText(text, textId, listener, longClickListener, source);
    }

    private void showText(String text, int textId, SmartTextClickListener listener,
                          View.OnLongClickListener longClickListener, Object source) {
        this.textId = textId;
        this.smartTextListener = listener;
        setOnLongClickListener(longClickListener);
        if (TextUtils.isEmpty(text)) {
            setText("");
            return;
        }
        // a message shows its translation once it has one, as TextDecodeTask decodes it
        if (source instanceof ChatMessage && ((ChatMessage) source).hasAlternativeContent()) {
            text = ((ChatMessage) source).getAlternativeContent();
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
    public void setNormalText(String text, SmartTextClickListener listener,
                              View.OnLongClickListener longClickListener) {
        this.textId = text == null ? 0 : text.hashCode();
        this.tags = new ArrayList<>();
        this.tagListener = null;
        this.smartTextListener = listener;
        setOnLongClickListener(longClickListener);
        setTextSpanned(new SpannableString(text == null ? "" : text));
    }

    @Override
    public void setTextSpanned(Spanned spanned) {
        SpannableString text = new SpannableString(tags.isEmpty() ? spanned : withTags(spanned));
        boolean linked = SmartText.linkify(text, (value, type) -> {
            if (smartTextListener != null) smartTextListener.onSmartTextClick(value, type);
        });
        linked |= text.getSpans(0, text.length(), TagSpan.class).length > 0;
        setText(text);
        setMovementMethod(linked ? LinkMovementMethod.getInstance() : null);
        if (linked) setLongClickable(true);
    }

    /** The text with each tag's first place (in list order) written as the name, tappable. */
    private Spanned withTags(Spanned spanned) {
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (final TagMocha tag : tags) {
            String label = tag.getTagName();
            if (TextUtils.isEmpty(label)) continue;
            int index = text.toString().indexOf(label);
            if (index < 0) continue;
            String name = TagHelper.getName(app, tag);
            if (TextUtils.isEmpty(name)) name = label;
            text.replace(index, index + label.length(), name);
            text.setSpan(new TagSpan(tag), index, index + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private class TagSpan extends ClickableSpan {
        private final TagMocha tag;

        TagSpan(TagMocha tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (tagListener != null) tagListener.OnClickUser(tag.getMsisdn(), tag.getName());
        }
    }
}
