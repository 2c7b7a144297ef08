package com.jalrolix.mocha.helper.emoticon;

import android.text.Spanned;
import android.util.LruCache;

/**
 * Decoded quoted texts (drawn inside quote marks), kept apart from EmoticonCache because the same
 * text is stored unquoted there.
 */
public class QuoteCache {
    private final LruCache<String, Spanned> texts = new LruCache<>(100);

    public Spanned get(String text) {
        return text == null ? null : texts.get(text);
    }

    public void put(String text, Spanned spanned) {
        if (text != null && spanned != null) {
            texts.put(text, spanned);
        }
    }
}
