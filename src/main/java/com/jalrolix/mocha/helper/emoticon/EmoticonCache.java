/*
 * Keeps two size-bounded caches for emoticon rendering. Converted texts are keyed by their source
 * text and are filled and read by callers through put, get and remove. Decoded bitmaps are loaded
 * on demand from the asset folder. The Html.ImageGetter, built once in the constructor, draws each
 * image tag from the bitmap cache at a fixed size.
 */
package com.jalrolix.mocha.helper.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.LruCache;

import c.g.b.menu.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Texts already turned into emoticon Spanned values, by text, and the emoticon images read from
 * the assets.
 */
public class EmoticonCache {
    private static final String TAG = EmoticonCache.class.getSimpleName();
    private static EmoticonCache instance;
    private final Context context;
    /**
     * These LruCaches count entries because sizeOf is not overridden: at most 500 texts and 64
     * bitmaps, with the least recently used dropped first.
     */
    private final LruCache<String, Spanned> texts = new LruCache<>(500);
    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(64);
    private final Html.ImageGetter imageGetter;

    private EmoticonCache(Context context) {
        // The application context is kept, so the shared instance does not hold on to the context
        // it was first given.
        this.context = context.getApplicationContext();
        imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Bitmap bitmap = getBitmap(source + ".png");
                // An image that cannot be read gives no drawable.
                if (bitmap == null) {
                    return null;
                }
                BitmapDrawable drawable = new BitmapDrawable(EmoticonCache.this.context.getResources(), bitmap);
                // The image is 20 dp square, e.g. 60 px at density 3.
                int size = Math.round(EmoticonCache.this.context.getResources().getDisplayMetrics().density * 20);
                drawable.setBounds(0, 0, size, size);
                return drawable;
            }
        };
    }

    public static synchronized EmoticonCache getInstance(Context context) {
        if (instance == null) {
            instance = new EmoticonCache(context);
        }
        return instance;
    }

    public Spanned get(String text) {
        return text == null ? null : texts.get(text);
    }

    public void put(String text, Spanned spanned) {
        if (text != null && spanned != null) {
            texts.put(text, spanned);
        }
    }

    public void remove(String text) {
        if (text != null) {
            texts.remove(text);
        }
    }

    /** Draws the &lt;img src="name"&gt; tags that EmoticonRepository.replaceEmoticons writes. */
    public Html.ImageGetter getImageGetter() {
        return imageGetter;
    }

    /** The emoticon image assets/emoticons/&lt;fileName&gt;, or null when it cannot be read. */
    public Bitmap getBitmap(String fileName) {
        Bitmap bitmap = bitmaps.get(fileName);
        if (bitmap == null) {
            try (InputStream in = context.getAssets().open(EmoticonRepository.EMOTICON_ASSET_FOLDER + fileName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Logger.e(TAG, "emoticon " + fileName, e);
            }
            // Failed reads are not cached, so a missing file is tried again on each call.
            if (bitmap != null) {
                bitmaps.put(fileName, bitmap);
            }
        }
        return bitmap;
    }
}
