/*
 * Turns a status or chat-message text into a Spanned off the UI thread and applies it to a
 * TextView, reusing a cached result when one exists. doInBackground picks the text and a text id
 * from the type of the source, checks the quote cache or the emoticon cache, and otherwise escapes
 * the text, replaces emoticons, parses it as HTML and stores the result. onPostExecute applies it
 * only while the view still reports the same text id, so a view rebound to another row in the
 * meantime keeps its new content.
 */
package com.jalrolix.mocha.helper.emoticon;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.EmoTextViewListChat;

import java.lang.ref.WeakReference;

public class TextDecodeTask extends AsyncTask<Object, Void, Spanned> {

    /**
     * Held weakly so a running task does not keep a discarded view alive.
     */
    private WeakReference<TextView> viewRef;
    private EmoticonCache cache;
    private QuoteCache quoteCache;
    private Html.ImageGetter imageGetter;
    private Object source;
    private boolean isChatList = false;
    private boolean quoted;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
     */
    private int textId;

    /**
     * Leaves quoteCache null; with quoted false only the emoticon cache is read and written.
     */
    public TextDecodeTask(TextView tv, EmoticonCache cache, Html.ImageGetter imageGetter, boolean isChatList) {
        this.viewRef = new WeakReference<>(tv);
        this.cache = cache;
        this.imageGetter = imageGetter;
        this.isChatList = isChatList;
        this.quoted = false;
    }

    /**
     * Leaves the emoticon cache null; quoteCache is the one read when isQuoted is true.
     */
    public TextDecodeTask(TextView tv, QuoteCache cache, Html.ImageGetter imageGetter, boolean isChatList, boolean isQuoted) {
        this.viewRef = new WeakReference<>(tv);
        this.quoteCache = cache;
        this.imageGetter = imageGetter;
        this.isChatList = isChatList;
        this.quoted = isQuoted;
    }

    @Override
    protected void onPostExecute(Spanned spanned) {
        if (viewRef == null || spanned == null) return;
        // isChatList decides which view class the reference is cast to, so it must match the view
        // actually passed in.
        if (isChatList) {
            EmoTextViewListChat tv = (EmoTextViewListChat) viewRef.get();
            // A different id means the view now shows another item, and this result is discarded.
            if (tv == null || textId != tv.getTextId()) return;
            tv.setTextSpanned(spanned);
        } else {
            EllipsisTextView tv = (EllipsisTextView) viewRef.get();
            if (tv != null && textId == tv.getTextId()) {
                tv.setTextSpanned(spanned);
            }
            // quoted text is applied only while the text id still matches
            if (tv != null && quoted && textId == tv.getTextId()) {
                tv.setTextSpanned(spanned);
            }
        }
    }

    @Override
    protected Spanned doInBackground(Object... objs) {
        this.source = objs[0];
        if (source == null) return null;
        String text = null;
        if (source instanceof Contact) {
            // Contact and user ids are strings: their status rows are keyed by the text's hash,
            // as the callers of setEmoticon do.
            text = ((Contact) source).getStatus();
            textId = text == null ? 0 : text.hashCode();
        } else if (source instanceof UserInfo2) {
            text = ((UserInfo2) source).getStatus();
            textId = text == null ? 0 : text.hashCode();
        } else if (source instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) source;
            // Alternative content wins only when present and non-empty; the id here is the message
            // id rather than a hash.
            text = chatMessage.hasAlternativeContent() && !TextUtils.isEmpty(chatMessage.getAlternativeContent()) ? chatMessage.getAlternativeContent() : chatMessage.getContent();
            textId = ((ChatMessage) source).getId();
        } else if (source instanceof String) {
            text = String.valueOf(source);
            // A plain string is keyed by its hash, e.g. "ab" gives 97*31+98 = 3105.
            textId = text.hashCode();
        } else {
            return null;
        }
        if (text == null || text.isEmpty()) return null;
        Spanned spanned = null;
        if(quoted){
            spanned = quoteCache.get(text);
        }else{
            spanned = cache.get(text);
        }
        // A cache hit skips decoding entirely; since plain and quoted results live in separate
        // caches, the same text can be cached both ways.
        if (spanned != null) return spanned;
        String res = EmoticonRepository.replaceEmoticons(TextHelper.getInstance().escapeHtml(text));
        if(quoted){
            // The quote marks are added as HTML entities before parsing, so the cached quoted
            // value already contains them.
            spanned = TextHelper.fromHtml("&ldquo;"+ res + "&rdquo;", imageGetter, null);
            quoteCache.put(text, spanned);
        }else{
            spanned = TextHelper.fromHtml(res, imageGetter, null);
            cache.put(text, spanned);
        }

        return spanned;
    }

}
