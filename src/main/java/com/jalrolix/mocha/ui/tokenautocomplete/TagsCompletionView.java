package com.jalrolix.mocha.ui.tokenautocomplete;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.Contact;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;

import c.g.b.menu.ListUtils;

/**
 * A text input where friends are tagged: a friend picked from the drop-down (BaseTagAdapter)
 * becomes a token "@name". getTextTag gives the text with each token written as its tag: "@" and
 * the friend's number when tags use the jid (the chat), else "@" and the friend's name, the tag
 * name that FeedManager.toTagMochas gives the same contact.
 */
public class TagsCompletionView extends TokenCompleteTextView<Contact> {
    private boolean useJid;
    private OnMenuPasteListener menuPasteListener;

    public TagsCompletionView(Context context) {
        super(context);
        init();
    }

    public TagsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        allowDuplicates(false);
        performBestGuess(false);
    }

    /** Told after the text menu pasted into the input. */
    public interface OnMenuPasteListener {
        void onMenuPaste();
    }

    public void setTextMenuSelect(OnMenuPasteListener listener) {
        this.menuPasteListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste && menuPasteListener != null) {
            menuPasteListener.onMenuPaste();
        }
        return handled;
    }

    /** Tags write the friend's number (true) or name (false) into getTextTag. */
    public void setUseJid(boolean useJid) {
        this.useJid = useJid;
    }

    @Override
    protected View getViewForObject(Contact contact) {
        TextView view = new TextView(getContext());
        view.setText("@" + getTagName(contact));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        view.setTextColor(getResources().getColor(R.color.bg_mocha));
        return view;
    }

    /** Only friends from the list become tags; typed text stays text. */
    @Override
    protected Contact defaultObject(String completionText) {
        return null;
    }

    public void addTokenObject(Contact contact) {
        if (contact != null) addObject(contact);
    }

    /** The tagged friends. */
    public ArrayList<Contact> getUserInfo() {
        return new ArrayList<>(getObjects());
    }

    /** Drops the tags; the typed text stays. */
    public void clearTokens() {
        clear();
    }

    /** Empties the input: text and tags. */
    public void clearAll() {
        clear();
        setText("");
    }

    /** The text with each tag written as "@" and the friend's number or name. */
    public String getTextTag() {
        Editable text = getText();
        if (text == null) return "";
        StringBuilder builder = new StringBuilder(text);
        TokenImageSpan[] spans = text.getSpans(0, text.length(), TokenImageSpan.class);
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(b) - text.getSpanStart(a));
        for (TokenImageSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < 0 || end < start) continue;
            Contact contact = span.getToken();
            String tag = "@" + (useJid ? contact.getJidNumber() : getTagName(contact));
            builder.replace(start, end, tag);
        }
        return builder.toString();
    }

    private static String getTagName(Contact contact) {
        String name = contact.getNickName();
        return TextUtils.isEmpty(name) ? ListUtils.getNameFromMsisdn(contact.getMsisdn()) : name;
    }
}
