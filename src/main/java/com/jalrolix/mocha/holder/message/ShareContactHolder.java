/*
 * Shows a shared contact as a name line from getContent and a number line from getExtraContent.
 * Tapping either line sends the extra content to the listener as a phone-type smart-text click.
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

public class ShareContactHolder extends MessageHolder {
    private ChatMessage message;
    private TextView contentView;
    private TextView numberView;


    /**
     * Stores isGroup in the inherited isSent field; the single-argument constructor does not set
     * it.
     */
    public ShareContactHolder(ApplicationController app, boolean isGroup) {
        this.isSent = isGroup;
        setContext(app);
    }

    public ShareContactHolder(ApplicationController app) {
        setContext(app);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        contentView.setText(message.getContent());
        numberView.setText(message.getExtraContent());
        // Both views send the same extra-content value with TYPE_PHONE, so tapping the name or the
        // number has the same effect. The listeners are rebuilt on each bind and read the message
        // field when clicked.
        numberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onSmartTextClick(message.getExtraContent(), SmartText.TYPE_PHONE);
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onSmartTextClick(message.getExtraContent(), SmartText.TYPE_PHONE);
            }
        });
    }

    /**
     * Inflates a new layout on each call and tags the root view with this holder.
     */
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(R.layout.holder_share_contact_received, parent, false);
        initBaseView(rootView);
        contentView = (TextView) rootView.findViewById(R.id.message_text_content);
        numberView = (TextView) rootView.findViewById(R.id.tvw_contact_number);
        rootView.setTag(this);
        setConvertView(rootView);
    }
}
