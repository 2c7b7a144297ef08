/*
 * Draws a sent B+ row. inflateView builds the layout and caches its three text views. bind then
 * calls setBaseElements for the shared parts and fills those views from a ChatMessage. inflateView
 * must run before bind, because bind writes to the cached views.
 */
package com.jalrolix.mocha.holder.message;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.TextHelper;
import com.natcom.superapp.R;

/**
 * A B+ payment or claim this user sent: the text, the amount and the description, as on the
 * received side.
 */
public class BankPlusSendHolder extends MessageHolder {
    private TextView contentView, amountView, descView;
    private Resources resources;
    private ChatMessage message;

    public BankPlusSendHolder(ApplicationController app) {
        setContext(app);
        // The Resources are fetched once here, so each bind can look up its strings without asking
        // the context again.
        resources = app.getResources();
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_bankplus_send, parent, false);
        initBaseView(view);
        contentView = (TextView) view.findViewById(R.id.message_text_content);
        amountView = (TextView) view.findViewById(R.id.tvw_amount_money);
        descView = (TextView) view.findViewById(R.id.tvw_content_send_money);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // The file path field selects the text. Only the exact value "pay" picks the payment
        // string. Any other value, including null, picks the claim string.
        String content = "pay".equals(message.getFilePath())
                ? resources.getString(R.string.bplus_holder_pay_send)
                : resources.getString(R.string.bplus_holder_claim_send);
        // The message's own content wins whenever it is non-empty. The resource text chosen above
        // only fills an empty or null content.
        contentView.setText(TextUtils.isEmpty(message.getContent()) ? content : message.getContent());
        // The ratio is the single argument for the description format string. What it prints
        // depends on that string's placeholder.
        descView.setText(String.format(resources.getString(R.string.bplus_holder_desc), message.getRatio()));
        amountView.setText(TextHelper.formatAmount(message.getAmount()));
    }
}
