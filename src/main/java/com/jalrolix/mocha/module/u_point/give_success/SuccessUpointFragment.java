/*
 * Shows the result of a completed upoint transfer from the UpointInfo in the "user_upoint"
 * argument. The fields onActivityCreated reads are the recipient's name, phone number and note,
 * the amount given, the new balance and the date. Back and OK both close the whole host activity
 * rather than returning to the confirm screen.
 */
package com.jalrolix.mocha.module.u_point.give_success;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;


import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.home.fragment.BaseHomeFragment;

public class SuccessUpointFragment extends BaseHomeFragment {
    /**
     * Filled from the arguments in onActivityCreated. It carries the balance and date that
     * ConfirmUpointFragment copied in from the validation response.
     */
    private UpointInfo upoint;
    @BindView(R.id.tv_name)
    AppCompatTextView tvName;
    @BindView(R.id.tv_phone_number)
    AppCompatTextView tvPhoneNumber;
    @BindView(R.id.tv_your_upoint)
    AppCompatTextView tvYourUpoint;
    @BindView(R.id.tv_giving_amount)
    AppCompatTextView tvGivingAmount;
    @BindView(R.id.tv_transaction_date)
    AppCompatTextView tvDate;
    @BindView(R.id.tv_note)
    AppCompatTextView tvNote;
    @BindView(R.id.btn_ok)
    RoundTextView btnOk;

    @BindView(R.id.iv_back)
    AppCompatImageView ivBack;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_success_upoint;
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            upoint = (UpointInfo) getArguments().getSerializable("user_upoint");
            if (upoint != null) {
                tvName.setText(upoint.getName());
                tvPhoneNumber.setText(TextHelper.formatPhoneNumber(upoint.getMsisdn()));
                tvNote.setText(upoint.getStatus());
                // The amount is shown with a leading "- " to mark it as taken from the balance.
                // getUpoint on the next line gives the balance after the transfer.
                tvGivingAmount.setText("- " + TextHelper.formatAmount(upoint.getAmount())  + " " + activity.getString(R.string.label_upoint));
                tvYourUpoint.setText(TextHelper.formatAmount(upoint.getUpoint()) + " " + activity.getString(R.string.label_upoint));
                // getExpDate holds the transDate value returned by the validation request, shown
                // here as the transaction date.
                tvDate.setText(upoint.getExpDate());
            }
        }
    }


    @Override
    public void initViews() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends the whole activity, so leaving this screen does not return to the
                // confirm step.
                activity.finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public int getMenuId() {
        return 0;
    }

    public static SuccessUpointFragment newInstance(Bundle data) {
        SuccessUpointFragment successFragment = new SuccessUpointFragment();
        successFragment.setArguments(data);
        return successFragment;
    }
}
