/*
 * Shows text with emoticons through the superclass, then marks every occurrence of each tag's name
 * in the shown text as a clickable span that reports the tag's number and name. The tags are
 * stored before the text is set because the setTextSpanned override reads them.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.database.model.onmedia.TagMocha;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed text with emoticons in which the tagged people ("@name") can be tapped; a tap tells the
 * listener the person's number and name.
 */
public class TagTextView extends EllipsisTextView {
    private List<TagMocha> tags = new ArrayList<>();
    private TagMocha.OnClickTag onClickTag;

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmoticonWithTag(Context context, String text, int textId, Object source,
                                   ArrayList<TagMocha> tags, TagMocha.OnClickTag onClickTag) {
        this.tags = tags == null ? new ArrayList<>() : tags;
        this.onClickTag = onClickTag;
        setEmoticon(context, text, textId, source);
        // Copying getText() keeps its spans, such as the emoticons, and runs the override below on
        // the finished text.
        setTextSpanned(new SpannableString(getText()));
    }

    @Override
    public void setTextSpanned(Spanned spanned) {
        if (tags.isEmpty()) {
            super.setTextSpanned(spanned);
            return;
        }
        SpannableString text = new SpannableString(spanned);
        String plain = text.toString();
        for (final TagMocha tag : tags) {
            String label = tag.getTagName();
            // An empty name must be skipped: indexOf("") would return from each time, from would
            // never advance and the loop would not end.
            if (TextUtils.isEmpty(label)) continue;
            int from = 0;
            int index;
            while ((index = plain.indexOf(label, from)) >= 0) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (onClickTag != null) onClickTag.OnClickUser(tag.getMsisdn(), tag.getName());
                    }
                }, index, index + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so "@An" in "@An and @An" marks 0..3 and
                // 8..11.
                from = index + label.length();
            }
        }
        setText(text);
        // Clickable spans only receive taps while a link movement method is set.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
