/*
 * Renders a received chat message that carries up to two action buttons under its text, and routes
 * taps on them to the feed listener. inflateView must run first: it inflates the layout, hands it
 * to the base class and caches the text view, button row and both buttons that bind writes to.
 * bind casts the element to ChatMessage and styles the text. It then picks one of three button
 * setups by message type (deep_link, update_app or anything else) and installs click handlers that
 * branch on the same type. The hideButtons flag collapses the button row in every setup that would
 * otherwise show it.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import api.request.EventLogger;
import app.listener.FeedItemListener;
import app.listener.SmartTextClickListener;
import app.model.message.MessageConstants;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.ui.EmoTextViewListChat;

public class DeepLinkReceivedHolder extends MessageHolder {

    /**
     * Read only inside bind, so a change takes effect on the next bind; true forces the button row
     * to GONE in every setup.
     */
    public boolean hideButtons = false;
    private EmoTextViewListChat contentText;
    private ChatMessage message;
    private ApplicationController controller;
    private LinearLayout buttonContainer;
    private Button leftButton, rightButton;
    private SmartTextClickListener emoticonListener;
    private View.OnLongClickListener longClickListener;

    /**
     * Keeps the emoticon listener that bind passes to setEmoticon, so smart-text taps in the
     * content can reach it.
     */
    public DeepLinkReceivedHolder(ApplicationController controller, FeedItemListener listener, SmartTextClickListener emoticonListener) {
        setContext(controller);
        this.controller = controller;
        setListener(listener);
        this.emoticonListener = emoticonListener;
    }

    /**
     * This constructor leaves emoticonListener null, so bind hands null to setEmoticon; the
     * boolean goes into the base isSent field.
     */
    public DeepLinkReceivedHolder(ApplicationController controller, FeedItemListener listener, boolean isReceivedMessage){
        setContext(controller);
        this.controller = controller;
        this.isSent = isReceivedMessage;
        setListener(listener);
    }

    @Override
    public void bind(Object element) {
        Logger.debug("ReceivedDeepLinkHolder", "setElemnts");
        message = (ChatMessage) element;

        // Returning false leaves the long click unconsumed after the listener opens the message's
        // menu.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getListener() != null) {
                    getListener().onMessageLongClick(message);
                }
                return false;
            }
        };

        // The base fields are filled from the same element before this holder's own views are
        // touched.
        setBaseElements(element);
        // Sizes are converted from dp and applied as raw pixels: 5 for the text and 4 for each
        // button. They are reapplied on every bind, so a recycled view never keeps old sizes.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.convertDpToPx(mContext, 5));
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.convertDpToPx(mContext, 4));
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.convertDpToPx(mContext, 4));
        // setEmoticon gets the content, id, both listeners and the message itself; for update_app,
        // bindUpdateAppButtons later overwrites this text.
        contentText.setEmoticon(message.getContent(), message.getId(),
                emoticonListener, longClickListener, message);

        // The click handlers compare the type again at tap time, so this branch and
        // setButtonListeners must stay in step.
        if (message.getMessageType() == MessageConstants.MessageType.deep_link) {
            updateDeepLinkButtons();
        } else if (message.getMessageType() == MessageConstants.MessageType.update_app) {
            bindUpdateAppButtons();
        } else {
            bindDefaultButtons();
        }

        // Installed after the visibility setup; the handlers read the message field when tapped,
        // so they act on the message bound last.
        setButtonListeners();
    }

    /**
     * Shows buttons from the message's own labels. An empty left label hides the whole row even
     * when a right label exists. A left label alone shows the left button by itself, and both
     * labels show both buttons. When both are empty the model is also marked
     * setButtonsVisible(false), a change to the message, not just the view. Example: left "Open",
     * right "" gives a visible row (unless hideButtons) with only the left button.
     */
    private void updateDeepLinkButtons() {
        if (TextUtils.isEmpty(message.getLeftButtonText()) && TextUtils.isEmpty(message.getRightButtonText())) {
            message.setButtonsVisible(false);
        }

        if (TextUtils.isEmpty(message.getLeftButtonText())) {
            buttonContainer.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(message.getRightButtonText())) {
            buttonContainer.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            leftButton.setText(message.getLeftButtonText());
        } else {
            buttonContainer.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setText(message.getLeftButtonText());
            rightButton.setText(message.getRightButtonText());
        }
    }

    /**
     * For any other type, the left button always shows the lucky_wheel_play string. The right
     * button, labelled lucky_wheel_sos, appears only while getState() is 0; any other state hides
     * it.
     */
    private void bindDefaultButtons() {
        buttonContainer.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
        leftButton.setText(getContext().getResources().getString(R.string.lucky_wheel_play));

        if (message.getState() == 0) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(getContext().getResources().getString(R.string.lucky_wheel_sos));
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * A single left button labelled with the update string; the content text is replaced by a
     * fixed update-app message, so the message's own content is not shown for this type.
     */
    private void bindUpdateAppButtons() {
        buttonContainer.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        leftButton.setText(mContext.getResources().getString(R.string.update));
        contentText.setText(mContext.getResources().getString(R.string.message_content_update_app));
    }

    /**
     * Left tap: deep_link opens the left URL and logs it as BUTTON_DEEPLINK_CHAT, update_app
     * passes a fixed update link, and others pass the deep_link_lucky_wheel string. Only deep_link
     * logs. getListener() is called unchecked here, so a listener must be set before any tap.
     */
    private void setButtonListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getMessageType() == MessageConstants.MessageType.deep_link) {
                    getListener().onDeepLinkClick(message, message.getLeftButtonUrl());
                    controller.getLogApi().logButtonEvent(message.getLeftButtonUrl(), EventLogger.ButtonEvent.BUTTON_DEEPLINK_CHAT, null);
                } else if (message.getMessageType() == MessageConstants.MessageType.update_app) {
                    getListener().onDeepLinkClick(message, "natcom://update");
                } else {
                    getListener().onDeepLinkClick(message, getContext()
                            .getResources().getString(R.string.deep_link_lucky_wheel));
                }
            }
        });

        // Right tap: deep_link opens and logs the right URL; every other type, including
        // update_app whose right button is hidden, calls onItemRetry.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getMessageType() == MessageConstants.MessageType.deep_link) {
                    getListener().onDeepLinkClick(message, message.getRightButtonUrl());
                    controller.getLogApi().logButtonEvent(message.getRightButtonUrl(), EventLogger.ButtonEvent.BUTTON_DEEPLINK_CHAT, null);
                } else {
                    getListener().onItemRetry(message);
                }
            }
        });
    }

    /**
     * Only stores the flag; call it before bind, since the views are updated only there.
     */
    public void setHideButtons(boolean hideButtons){
        this.hideButtons = hideButtons;
    }

    /**
     * Inflates holder_deep_link_received without attaching it to parent, then initBaseView
     * prepares the base views before this class caches its own. setTag(this) lets the holder be
     * fetched back from the view with getTag().
     */
    public void inflateView(ViewGroup parent, View cell, int type, LayoutInflater layoutInflater) {
        Logger.debug("ReceivedDeepLinkHolder", "initHolder");
        View convertView = layoutInflater.inflate(R.layout.holder_deep_link_received, parent, false);

        initBaseView(convertView);

        buttonContainer = (LinearLayout) convertView.findViewById(R.id.btn_deep_link_layout);
        leftButton = (Button) convertView.findViewById(R.id.btn_deep_link_left);
        rightButton = (Button) convertView.findViewById(R.id.btn_deep_link_right);
        contentText = (EmoTextViewListChat) convertView.findViewById(R.id.message_text_content);

        convertView.setTag(this);
        setConvertView(convertView);
    }
}
