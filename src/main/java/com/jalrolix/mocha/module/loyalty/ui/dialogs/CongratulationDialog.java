/*
 * Shows a congratulation popup whose only behaviour is closing itself. Both the close icon and the
 * detail button dismiss it, and getLayoutId supplies its layout to BaseDialog.
 */
package com.jalrolix.mocha.module.loyalty.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.loyalty.base.BaseDialog;

@SuppressLint("NonConstantResourceId")
public class CongratulationDialog extends BaseDialog {

    @BindView(R.id.img_out_popup)
    ImageView imgOutPopup;
    @BindView(R.id.btn_detail)
    Button btnDetail;

    public CongratulationDialog(Context context) {
        super(context, true);
    }
    @Override
    protected void initViews() {
        // Listeners are set here rather than in the binding, so the views must already be bound
        // when initViews runs.
        imgOutPopup.setOnClickListener(view -> dismiss());
        btnDetail.setOnClickListener(view -> dismiss());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_congratulation_redeem;
    }
}
