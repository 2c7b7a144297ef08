/*
 * Shows a point-transfer card for a message. The amount line is the formatted content followed by
 * the resource URL field, the note comes from the file path, and the phone is formatted. The
 * sender name is resolved through the bound thread. The title and field labels depend on the
 * message subtype.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.listener.SmartTextClickListener;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;
import com.natcom.superapp.R;


public class UpointTransferHolder extends MessageHolder {

    private TextView moneyView;
    private TextView nameView;
    private TextView phoneView;
    private TextView noteView;
    private TextView titleView;
    private TextView titleNameView;
    private TextView titlePhoneView;
    private ChatMessage message;

    public UpointTransferHolder(Context context, SmartTextClickListener listener) {
        setContext(context);
    }

    /**
     * Replaces the base setContext with a plain assignment of mContext.
     */
    @Override
    protected void setContext(Context activity) {
        this.mContext = activity;
    }

    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_transfer_upoint_send, parent, false);
        initBaseView(view);
        nameView = (TextView)view.findViewById(R.id.tv_name);
        phoneView = (TextView)view.findViewById(R.id.tv_phone_number);
        moneyView = (TextView)view.findViewById(R.id.tv_money_upoint);
        noteView = (TextView)view.findViewById(R.id.tv_note);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        titleNameView = (TextView)view.findViewById(R.id.tv_title_name);
        titlePhoneView = (TextView)view.findViewById(R.id.tv_title_phone);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 2));
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 2));
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 2));
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 2));
        // The formatted amount and the resource URL field are joined with one space.
        String money = TextHelper.formatAmount(message.getContent()) + " " + message.getResourceUrl();
        moneyView.setText(money);
        // The raw number set here is replaced by the formatted number in both branches below.
        phoneView.setText(message.getPhoneNumber());
        noteView.setText(message.getFilePath());
        // The name stays empty when no thread is bound, since the lookup needs the thread's name.
        String name = "";
        if(thread != null){
            name = getSenderDisplayName(message.getPhoneNumber(), message.getSenderName(), thread.getName());
        }
        nameView.setText(name);

        // Subtype 2 shows the successful-transfer title with merchant labels; any other subtype
        // shows the request title with customer labels.
        if (message.getSubType() == 2) {
            titleView.setText(mContext.getString(R.string.title_successful_point_transfer));
            titleNameView.setText(mContext.getString(R.string.merchant_name));
            titlePhoneView.setText(mContext.getString(R.string.merchant_id));
            phoneView.setText(SelfCareUtils.formatPhoneNumber(message.getPhoneNumber()));
        } else {
            titleView.setText(mContext.getString(R.string.title_request_upoint));
            titleNameView.setText(mContext.getString(R.string.customer_name));
            titlePhoneView.setText(mContext.getString(R.string.customer_id));
            phoneView.setText(SelfCareUtils.formatPhoneNumber(message.getPhoneNumber()));
        }
    }

}
