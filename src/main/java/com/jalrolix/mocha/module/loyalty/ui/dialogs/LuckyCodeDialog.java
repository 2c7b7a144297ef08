/*
 * Shows a lucky code to the user in a popup. initViews inserts the code given at construction into
 * a formatted string, and both the dismiss icon and the OK button close the popup.
 */
package com.jalrolix.mocha.module.loyalty.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.loyalty.base.BaseDialog;

@SuppressLint("NonConstantResourceId")
public class LuckyCodeDialog extends BaseDialog {

    @BindView(R.id.img_dismiss_lucky_code)
    ImageView imgDismissLucky;
    @BindView(R.id.tv_code_lucky)
    TextView tvCodeLucky;
    @BindView(R.id.btn_ok)
    Button btnOk;
    private final String code;

    public LuckyCodeDialog(Context context, String codeLucky) {
        super(context, true);
        code = codeLucky;
    }

    @Override
    protected void initViews() {
        Context context = getContext();
        // The code is the only format argument; a resource that needs more arguments would throw
        // when formatted.
        tvCodeLucky.setText(String.format(context.getString(R.string.kore_your_lucky_code),code));
        imgDismissLucky.setOnClickListener(view -> dismiss());
        btnOk.setOnClickListener(view -> dismiss());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lucky_code;
    }
}
