package com.jalrolix.mocha.helper.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;

import java.io.File;

/**
 * The emoticons the chat knows, and the built-in sticker set (collection -1). An emoticon is a
 * text code in a message; on screen it is drawn with the image assets/emoticons/&lt;name&gt;.png.
 * Built-in stickers are assets/stickers/&lt;id&gt;.png with the sound assets/stickers/&lt;id&gt;.mp3.
 */
public final class EmoticonRepository {
    static final String EMOTICON_ASSET_FOLDER = "emoticons/";
    private static final String[] CODES = {":)", ":(", ":D", ";)", ":P", ":O", "<3", ":*"};
    private static final String[] NAMES = {"smile", "sad", "laugh", "wink", "tongue", "surprised", "heart", "kiss"};
    private static final int DEFAULT_STICKER_COUNT = 6;
    private static StickerItem[] defaultStickers;

    private EmoticonRepository() {
    }

    /** The codes, in the order of getFileNames. */
    public static String[] getCodes() {
        return CODES.clone();
    }

    /** The image names (without ".png"), in the order of getCodes. */
    public static String[] getFileNames() {
        return NAMES.clone();
    }

    /** The built-in sticker set, collection -1. */
    public static synchronized StickerItem[] getEmoticons() {
        if (defaultStickers == null) {
            defaultStickers = new StickerItem[DEFAULT_STICKER_COUNT];
            for (int i = 0; i < DEFAULT_STICKER_COUNT; i++) {
                StickerItem item = new StickerItem();
                item.setCollectionId(-1);
                item.setItemId(i + 1);
                item.setImagePath("stickers/" + (i + 1) + ".png");
                item.setSoundPath("stickers/" + (i + 1) + ".mp3");
                defaultStickers[i] = item;
            }
        }
        return defaultStickers.clone();
    }

    /** The built-in sticker with this id, or null. */
    public static StickerItem getStickerItem(int stickerId) {
        for (StickerItem item : getEmoticons()) {
            if (item.getItemId() == stickerId) {
                return item;
            }
        }
        return null;
    }

    /**
     * A path that an image loader can open: an emoticon code becomes its asset, a local file its
     * file uri; anything else is returned unchanged.
     */
    public static String getEmoticonUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int index = indexOfCode(path.trim());
        if (index >= 0) {
            return "file:///android_asset/" + EMOTICON_ASSET_FOLDER + NAMES[index] + ".png";
        }
        if (path.startsWith("/") && new File(path).exists()) {
            return "file://" + path;
        }
        return path;
    }

    /**
     * Turns the emoticon codes of an (already HTML-escaped) text into &lt;img&gt; tags, which
     * EmoticonCache's image getter draws.
     */
    public static String replaceEmoticons(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < html.length()) {
            int matched = -1;
            String matchedCode = null;
            for (int c = 0; c < CODES.length; c++) {
                String code = escaped(CODES[c]);
                if (html.startsWith(code, i) && (matchedCode == null || code.length() > matchedCode.length())) {
                    matched = c;
                    matchedCode = code;
                }
            }
            if (matched >= 0) {
                sb.append("<img src=\"").append(NAMES[matched]).append("\"/>");
                i += matchedCode.length();
            } else if (html.charAt(i) == '&' && html.indexOf(';', i) > i
                    && html.substring(i + 1, html.indexOf(';', i)).matches("#?\\w+")) {
                int end = html.indexOf(';', i) + 1;
                sb.append(html, i, end);
                i = end;
            } else {
                sb.append(html.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * The text of the input field as it is sent or stored: an emoticon in the field is an image
     * span over its code, so the plain text already holds the codes.
     */
    public static String toPlainText(CharSequence text) {
        return text == null ? "" : text.toString();
    }

    /** The code as text with the emoticon image over it, sized to the input's text. */
    public static Spanned buildEmoticonText(Context context, String code, float textSize) {
        SpannableString spannable = new SpannableString(code);
        int index = indexOfCode(code);
        if (index >= 0) {
            Bitmap bitmap = EmoticonCache.getInstance(context).getBitmap(NAMES[index] + ".png");
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                int size = Math.round(textSize * 1.2f);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, code.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** Decodes the text's emoticons ahead of time, on the decode worker, into EmoticonCache. */
    public static void prepareEmoticons(ApplicationController app, String text) {
        if (!TextUtils.isEmpty(text)) {
            app.getEmoticonDecodeWorker().enqueue(text);
        }
    }

    private static int indexOfCode(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static String escaped(String code) {
        return TextUtils.htmlEncode(code);
    }
}
