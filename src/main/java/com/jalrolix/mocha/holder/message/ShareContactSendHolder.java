/*
 * Shows a sent shared contact as a text line and a number line; tapping either opens the phone
 * action for the message's display name. inflateView caches the two text views, and bind fills
 * them from the message and sets the taps.
 */
package com.jalrolix.mocha.holder.message;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.ui.SmartText;

public class ShareContactSendHolder extends MessageHolder {

    private TextView contentText, contactNumber;
    private ChatMessage message;

    /**
     * No listener is set here; the click handlers call getListener() unchecked, so one must be set
     * before a tap.
     */
    public ShareContactSendHolder(ApplicationController controller) {
        setContext(controller);
    }

    @Override
    public void bind(Object element) {
        message = (ChatMessage) element;
        setBaseElements(element);
        // The chat's text size levels: 5 for the text and 4 for the number.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        contactNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        contentText.setText(message.getContent());

        // Both taps pass getDisplayName() with TYPE_PHONE, not the getContentProvide() text shown
        // on this line.
        contactNumber.setText(message.getContentProvide());
        contactNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onSmartTextClick(message.getDisplayName(), SmartText.TYPE_PHONE);
            }
        });

        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onSmartTextClick(message.getDisplayName(), SmartText.TYPE_PHONE);
            }
        });
    }

    /**
     * Inflates holder_share_contact_send without attaching it, lets the base class set up its
     * views, then caches the text and number views.
     */
    public void inflateView(ViewGroup parent, View cell, int type, LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.holder_share_contact_send, parent, false);
        initBaseView(convertView);
        contentText = (TextView) convertView.findViewById(R.id.message_text_content);
        contactNumber = (TextView) convertView.findViewById(R.id.tvw_contact_number);
        convertView.setTag(this);
        setConvertView(convertView);
    }
}
