/*
 * Shows a received chat message that carries an amount, a note, a sender and an agree button, with
 * two sets of titles chosen by the message status. inflateView must run before bind because it
 * creates the views that bind fills; it also tags the view with this holder and stores it as the
 * convert view. bind resizes the texts, fills in the amount, note, name and phone, picks the
 * titles by status, and wires the button to the FeedItemListener's onUpointAgreeClick.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.listener.FeedItemListener;
import app.listener.SmartTextClickListener;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.natcom.superapp.R;



public class UpointReceivedHolder extends MessageHolder {
    private TextView nameText;
    private TextView phoneText;
    private TextView moneyText;
    private TextView noteText;
    private RoundTextView agreeButton;
    private ChatMessage message;
    private TextView titleText;
    private TextView titleNameText;
    private TextView titlePhoneText;

    public UpointReceivedHolder(Context context, SmartTextClickListener smartTextListener, boolean isSender) {
        this.isSent = isSender;
        setContext(context);
    }

    public void inflateView(ViewGroup parent, View contextMenu, int position, LayoutInflater layoutInflater) {
        View itemView = layoutInflater.inflate(R.layout.holder_transfers_upoint_received, parent, false);
        initBaseView(itemView);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        phoneText = (TextView) itemView.findViewById(R.id.tv_phone_number);
        moneyText = (TextView) itemView.findViewById(R.id.tv_money_upoint);
        noteText = (TextView) itemView.findViewById(R.id.tv_note);
        agreeButton = (RoundTextView) itemView.findViewById(R.id.btn_agree);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
        titleNameText = (TextView) itemView.findViewById(R.id.tv_title_name);
        titlePhoneText = (TextView) itemView.findViewById(R.id.tv_title_phone);
        itemView.setTag(this);
        setConvertView(itemView);
    }

    @Override
    public void bind(Object item) {
        message = (ChatMessage) item;
        setBaseElements(item);
        // Text sizes are applied again on every bind from DimensionUtils: size level 2 for the
        // four text fields and level 4 for the button.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 2));
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 2));
        moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 2));
        noteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 2));
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        String requestA = TextHelper.formatAmount(message.getAmount());
        String unit = message.getAmountUnit();
        // Amount and unit are joined with one space. If formatAmount returns "1,000" and the unit
        // is "pts", the text reads "1,000 pts".
        String money = requestA + " " + unit;
        moneyText.setText(money);
        noteText.setText(message.getContent());
        String name = "";
        // Without a thread the name stays empty. With one, the resolved sender name is shown and
        // is also written back to the message through setDisplayName.
        if (thread != null) {
            name = getSenderDisplayName(message.getSender(), message.getSenderName(), null);
            message.setDisplayName(name);
        }
        nameText.setText(name);
        // This visibility is only provisional, because status 2 below hides the button even for an
        // unconfirmed message. The button shows only when the message is unconfirmed and its
        // status is not 2.
        if (message.isConfirmed()) {
            agreeButton.setVisibility(View.GONE);
        } else {
            agreeButton.setVisibility(View.VISIBLE);
        }
        // Both branches show the sender's formatted number. Status 2 switches to the success title
        // with customer name and id labels; any other status uses the request title with merchant
        // labels.
        if (message.getStatus() == 2) {
            agreeButton.setVisibility(View.GONE);
            titleText.setText(mContext.getString(R.string.title_get_a_successful));
            phoneText.setText(SelfCareUtils.formatPhoneNumber(message.getSender()));
            titleNameText.setText(mContext.getString(R.string.customer_name));
            titlePhoneText.setText(mContext.getString(R.string.customer_id));
        } else {
            phoneText.setText(SelfCareUtils.formatPhoneNumber(message.getSender()));
            titleText.setText(mContext.getString(R.string.title_request_upoint));
            titleNameText.setText(mContext.getString(R.string.merchant_name));
            titlePhoneText.setText(mContext.getString(R.string.merchant_id));
        }
        // The listener is fetched once per bind, but the click reads the message field at tap
        // time, so a tap after a rebind sends the newest message.
        final FeedItemListener listener = getListener();
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUpointAgreeClick(message);
            }
        });
    }

}
