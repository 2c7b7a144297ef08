/*
 * Shows a received gift message in one of two forms chosen by getFileSize(). Zero shows an open
 * button and a description naming the sender. Anything else shows the amount, the content and a
 * reply area. The sender's name is looked up through the message business and phone book on the
 * controller. bindClickListeners re-installs the open and reply handlers on every bind, and
 * inflateView must run first so the cached views exist.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listener.FeedItemListener;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.ui.imageview.LixiImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class GiftLixiReceivedHolder extends MessageHolder {
    private static final String TAG = GiftLixiReceivedHolder.class.getSimpleName();
    private RoundTextView openButton, replyButton;
    private TextView amountText, contentText;
    private View replyView;
    private ChatMessage message;
    private ApplicationController controller;
    private Resources resources;


    /**
     * The context itself must be the ApplicationController; its resources are cached for the
     * string formats used in bindLixiContent.
     */
    public GiftLixiReceivedHolder(Context context, FeedItemListener listener) {
        setContext(context);
        setListener(listener);
        controller = (ApplicationController) context;
        resources = controller.getResources();
    }

    @Override
    public void bind(Object element) {
        message = (ChatMessage) element;
        setBaseElements(element);
        bindLixiContent();
        bindClickListeners();
    }

    private void bindLixiContent() {
        // getFileSize() serves here as the switch between the two forms, not as a size.
        if (message.getFileSize() == 0) {
            replyView.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
            amountText.setVisibility(View.GONE);
            // When no thread is found, the description is hidden and only the open button is
            // visible.
            ThreadModel thread = controller.getMessageBusiness().getThreadById(
                    message.getThreadId());
            if (thread != null) {
                String holderName;
                // thread type 1: one-to-one chat, the sender is named from the phone book
                if (thread.getThreadType() == 1) {
                    Contact friend = controller.getPhoneBook().getContact(message.getSenderNumber());
                    if (friend != null) {
                        holderName = TextHelper.formatName(friend.getName());
                    } else {
                        holderName = TextHelper.formatName(message.getSenderNumber());
                    }
                } else {
                    // Other thread types use the thread's own name.
                    holderName = TextHelper.formatName(thread.getName());
                }
                // The resource is a format string whose placeholder takes the formatted name; the
                // result is parsed as HTML, so markup in the resource shows as styling.
                String describe = String.format(resources.getString(R.string.text_receive_gift_lixi_holder), holderName);
                contentText.setText(TextHelper.fromHtml(describe));
                contentText.setVisibility(View.VISIBLE);
            } else {
                Logger.warning(TAG, "threadMessage null");
                contentText.setVisibility(View.GONE);
            }
        } else {
            replyView.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            amountText.setVisibility(View.VISIBLE);
            contentText.setText(message.getContent());
            // formatAmount formats getContentValue(), and the unit_vnd format string then wraps
            // the result.
            String gossamer = TextHelper.formatAmount(message.getContentValue());
            amountText.setText(String.format(resources.getString(R.string.unit_vnd), gossamer));
            // Only this branch sets a click on the whole row. It calls onOpenLixiClick, the same
            // as the open button.
            getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener() != null) {
                        getListener().onOpenLixiClick(message);
                    }
                }
            });
        }
    }

    /**
     * Both handlers check for a null listener and read the message field at tap time. Open calls
     * onOpenLixiClick and reply calls onItemSelected.
     */
    private void bindClickListeners() {
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onOpenLixiClick(message);
                }
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onItemSelected(message);
                }
            }
        });
    }

    /**
     * Here the views are looked up before initBaseView runs. setTag(this) lets getTag() on the
     * view return this holder.
     */
    public void inflateView(ViewGroup parent, View cell, int type, LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.holder_gift_lixi_received, parent, false);
        LixiImageView bgView = (LixiImageView) convertView.findViewById(R.id.img_bg_holder);
        contentText = (TextView) convertView.findViewById(R.id.tvw_content_send_lixi);
        amountText = (TextView) convertView.findViewById(R.id.tvw_holder_amount_money);
        openButton = (RoundTextView) convertView.findViewById(R.id.tvw_open_gift_lixi);
        replyView = convertView.findViewById(R.id.view_reply_lixi);
        replyButton = (RoundTextView) convertView.findViewById(R.id.tvw_reply_lixi);

        initBaseView(convertView);
        convertView.setTag(this);
        setConvertView(convertView);
    }
}
