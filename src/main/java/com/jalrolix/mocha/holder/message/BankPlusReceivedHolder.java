/*
 * Renders a received payment-or-claim bubble in a chat list. inflateView inflates the layout,
 * caches the child views and tags the root with this holder. bind then stores the message, lets
 * MessageHolder fill the shared elements, fills this bubble's views and wires the agree button.
 * bind must follow inflateView, since the view fields stay null until inflation. The message's
 * file path field carries the transaction type, and its ratio field feeds the description text.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.listener.FeedItemListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.ui.EmoTextViewListChat;

public class BankPlusReceivedHolder extends MessageHolder {
    private EmoTextViewListChat contentView;
    private TextView amountView;
    private TextView descView;
    private View logoView;
    private Button agreeButton;
    private ChatMessage message;
    private ApplicationController controller;
    private Resources resources;

    /**
     * The context must be the ApplicationController instance, or the cast throws
     * ClassCastException; the resources come from it.
     */
    public BankPlusReceivedHolder(Context context) {
        super();
        setContext(context);
        controller = (ApplicationController) context;
        resources = controller.getResources();
    }

    /**
     * Sets up the same state as the single-argument constructor.
     */
    public BankPlusReceivedHolder(Context context, boolean isLoadMedia) {
        super();
        setContext(context);
        controller = (ApplicationController) context;
        resources = controller.getResources();
    }

    private void bindViews() {
        // Sizes are applied as raw pixels (COMPLEX_UNIT_PX), so DimensionUtils must return pixel
        // values; of the steps used here, the amount gets the largest (9).
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 9));
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        // Only the exact, case-sensitive value "pay" shows the logo and hides the agree button;
        // any other value, null included, takes the claim branch.
        String transType = message.getFilePath();
        String content = null;
        if ("pay".equals(transType)) {
            content = resources.getString(R.string.bplus_holder_pay_received);
            logoView.setVisibility(View.VISIBLE);
            agreeButton.setVisibility(View.GONE);
        } else {
            content = resources.getString(R.string.bplus_holder_claim_received);
            logoView.setVisibility(View.GONE);
            agreeButton.setVisibility(View.VISIBLE);
        }
        // A non-empty message body overrides the default string; null or "" falls back to the pay
        // or claim text chosen above.
        if (TextUtils.isEmpty(message.getContent())) {
            contentView.setText(content);
        } else {
            contentView.setText(message.getContent());
        }
        descView.setText(String.format(resources.getString(R.string.bplus_holder_desc), message.getRatio()));
        amountView.setText(TextHelper.formatAmount(message.getAmount()));
    }

    /**
     * The listener is looked up on each click rather than at bind time, so a listener set after
     * binding still gets the event; a null listener makes the click a no-op.
     */
    private void setAgreeClickListener() {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedItemListener listener = getListener();
                if (listener != null) {
                    listener.onSendLixiClick(message);
                }
            }
        });
    }

    /**
     * The view is inflated with attachToRoot false so the list's adapter attaches it; the tag lets
     * a recycled row hand back this holder.
     */
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View mConvertView = inflater.inflate(R.layout.holder_bankplus_received, parent, false);
        initBaseView(mConvertView);

        contentView = (EmoTextViewListChat) mConvertView.findViewById(R.id.message_text_content);
        amountView = (TextView) mConvertView.findViewById(R.id.tvw_amount_money);
        descView = (TextView) mConvertView.findViewById(R.id.tvw_content_send_money);
        agreeButton = (Button) mConvertView.findViewById(R.id.btn_agree_bankplus);
        logoView = mConvertView.findViewById(R.id.view_logo_bplus);

        mConvertView.setTag(this);
        setConvertView(mConvertView);
    }

    @Override
    public void bind(Object obj) {
        // The message must be stored first, because bindViews and the click listener both read
        // this field.
        message = (ChatMessage) obj;
        setBaseElements(obj);
        bindViews();
        setAgreeClickListener();
    }
}
