package com.jalrolix.mocha.ui.chatviews;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.ui.CusKeyboardWidget;
import com.natcom.superapp.R;

/**
 * The chat bar at the bottom of the chat screen: the input field and its buttons. The emoticon,
 * gallery, voice and more buttons open their panels through the listener; send sends (in GSM mode
 * as SMS, with the extra in-app send button beside it).
 */
public class ChatFooterView implements View.OnClickListener {
    /** Panel codes of ChatKeyboardController.showFooterView. */
    private static final int FOOTER_MEDIA_PREVIEW = 4;
    private static final int FOOTER_VOICE_MAIL = 5;
    private static final int FOOTER_MORE = 7;

    public interface OnFooterActionListener {
        /** Opens the panel with this code. */
        void showFooterView(int showFrom);

        /** The send button: the text goes out. */
        void onSendClick();

        /** The custom keyboard (emoticons and stickers) button. */
        void onCustomKeyboardClick();

        /** The in-app send button shown in GSM mode. */
        void onSendInAppClick();

        /** An image path to send (the thread screen sends it as a one-image list). */
        void onSendImage(String imagePath);

        /** The bar was built; the code is the thread type. */
        void onStart(int threadType);

        /** The bar went back to its first state. */
        void onReset();

        /** No panel is open any more. */
        void onFooterReset();

        /** The bar's state changed while the panels are open. */
        void onFooterStateChanged();

        /** The height of the panel that is open, 0 when none. */
        int getContentViewHeight();

        /** The send button's state must be drawn again. */
        void refreshFooter();
    }

    private final ChatActivity activity;
    private final OnFooterActionListener listener;
    private final MultiLineEdittextTag inputText;
    private final View chatBar;
    private final ImageView emoticonButton, imageButton, voiceButton, moreButton, sendButton, sendInAppButton;
    private boolean gsmMode;
    private boolean showVoiceRecord;

    public ChatFooterView(ChatActivity activity, CusKeyboardWidget parent, OnFooterActionListener listener,
                          int threadType, int threadId, boolean flagged) {
        this.activity = activity;
        this.listener = listener;
        // Rooms (type 3) have no voice messages.
        this.showVoiceRecord = threadType != 3;
        chatBar = parent.findViewById(R.id.person_chat_detail_footer_tool);
        inputText = (MultiLineEdittextTag) parent.findViewById(R.id.person_chat_detail_input_text);
        emoticonButton = (ImageView) parent.findViewById(R.id.person_chat_detail_footer_emoticon);
        imageButton = (ImageView) parent.findViewById(R.id.person_chat_detail_footer_image);
        voiceButton = (ImageView) parent.findViewById(R.id.person_chat_detail_footer_voice);
        moreButton = (ImageView) parent.findViewById(R.id.person_chat_detail_footer_more);
        sendButton = (ImageView) parent.findViewById(R.id.person_chat_detail_footer_send);
        sendInAppButton = (ImageView) parent.findViewById(R.id.person_chat_detail_footer_send_in_app);
        emoticonButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        sendInAppButton.setOnClickListener(this);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendState();
            }
        });
        refreshSendState();
        listener.onStart(threadType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.person_chat_detail_footer_emoticon) {
            listener.onCustomKeyboardClick();
        } else if (id == R.id.person_chat_detail_footer_image) {
            listener.showFooterView(FOOTER_MEDIA_PREVIEW);
        } else if (id == R.id.person_chat_detail_footer_voice) {
            listener.showFooterView(FOOTER_VOICE_MAIL);
        } else if (id == R.id.person_chat_detail_footer_more) {
            listener.showFooterView(FOOTER_MORE);
        } else if (id == R.id.person_chat_detail_footer_send) {
            listener.onSendClick();
        } else if (id == R.id.person_chat_detail_footer_send_in_app) {
            listener.onSendInAppClick();
        }
    }

    public MultiLineEdittextTag getInputText() {
        return inputText;
    }

    public void requestInputFocus() {
        inputText.requestFocus();
    }

    public void openSoftKeyboard() {
        inputText.requestFocus();
        KeyboardHelper.showKeyboard(activity, inputText);
    }

    /** Send shows when there is text (or always in GSM mode); the voice button otherwise. */
    public void refreshSendState() {
        boolean hasText = !TextUtils.isEmpty(inputText.getText().toString().trim());
        boolean showSend = hasText || gsmMode || !showVoiceRecord;
        sendButton.setVisibility(showSend ? View.VISIBLE : View.GONE);
        voiceButton.setVisibility(showSend ? View.GONE : View.VISIBLE);
        sendInAppButton.setVisibility(gsmMode && hasText ? View.VISIBLE : View.GONE);
    }

    public void refreshInputState() {
        refreshSendState();
    }

    public void setGsmModeEnabled(boolean gsm) {
        gsmMode = gsm;
        refreshSendState();
    }

    public void setGsmMode(boolean gsm, int type) {
        gsmMode = gsm;
        showVoiceRecord = type != 3;
        refreshSendState();
    }

    public void setChatbarVisible(boolean visible) {
        chatBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Back to the first state: no panel marked, keyboard button icons restored. */
    public void reset() {
        emoticonButton.setSelected(false);
        moreButton.setSelected(false);
        listener.onReset();
    }

    public void onReplyShown() {
        openSoftKeyboard();
    }

    public void onSoftKeyboardShown() {
        emoticonButton.setSelected(false);
    }

    public void onOfficialActionDone() {
        reset();
    }

    public void onKeyboardControllerHidden() {
        reset();
        listener.onFooterReset();
    }

    public void onResume() {
        refreshSendState();
    }

    public void onDestroy() {
        emoticonButton.setOnClickListener(null);
        imageButton.setOnClickListener(null);
        voiceButton.setOnClickListener(null);
        moreButton.setOnClickListener(null);
        sendButton.setOnClickListener(null);
        sendInAppButton.setOnClickListener(null);
    }
}
