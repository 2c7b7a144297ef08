/*
 * Shows a confirmation popup for redeeming one gift. initViews fills two text views with the
 * gift's point cost and name, and onClick either just closes the popup or closes it and reports
 * the confirmation through the listener given at construction. The view fields are filled by
 * ConfirmRedeemDialog_ViewBinding, which also routes the three clickable views to onClick.
 */
package com.jalrolix.mocha.module.loyalty.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.loyalty.base.BaseDialog;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;

@SuppressLint("NonConstantResourceId")
public class ConfirmRedeemDialog extends BaseDialog {

    @BindView(R.id.img_out_popup)
    ImageView imgOutPopup;
    @BindView(R.id.tv_title_point_gifts)
    TextView tvTitlePoint;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ln_back_confirm)
    LinearLayout lnBackConfirm;
    @BindView(R.id.tv_confirm_content)
    TextView tvConfirmContent;
    HomeGift gift;
    /**
     * Called only from the confirm button; the back button and the close icon dismiss without
     * notifying it.
     */
    private final OnRedeemConfirmedListener listener;

    public interface OnRedeemConfirmedListener {
        void onRedeemConfirmed();
    }

    public ConfirmRedeemDialog(Context context, OnRedeemConfirmedListener listener, HomeGift homeGift) {
        super(context, true);
        gift = homeGift;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        Context context = getContext();
        // Both strings get the point value as text first and the name second, so a gift worth 500
        // passes "500" and then its name.
        tvTitlePoint.setText(String.format(context.getString(R.string.kore_s_s), String.valueOf(gift.getPoint()), gift.getName()));
        tvConfirmContent.setText(String.format(context.getString(R.string.kore_are_you_sure_you_want_to_redeem),
                String.valueOf(gift.getPoint()), gift.getName()));
    }

    @OnClick({R.id.btn_back, R.id.btn_confirm_redeem, R.id.img_out_popup})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back || id == R.id.img_out_popup) {
            dismiss();
        } else if (id == R.id.btn_confirm_redeem) {
            dismiss();
            listener.onRedeemConfirmed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm_redeem;
    }
}
