/*
 * Shows the other user's name, phone, avatar and balance next to the caller's balance, and
 * collects an amount and a note. Mode comes from the arguments Bundle, with the setMode field as
 * fallback, and sets the labels and the button's behaviour. In give mode, valid input is stored on
 * the other user's info and passed to the hosting UpointActivity's confirmation screen. In redeem
 * mode it records a transaction in the existing chat thread, opens that chat and closes the
 * activity. Parsing failures and other exceptions are caught in the click handler and shown as a
 * generic error toast.
 */
package com.jalrolix.mocha.module.u_point.child;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import app.call.PaymentManager;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.u_point.UpointActivity;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.home.fragment.BaseHomeFragment;

public class ChildUpointFragment extends BaseHomeFragment {

    @BindView(R.id.tv_your_upoint_amount)
    AppCompatTextView tvYourUpointAmount;
    @BindView(R.id.iv_avatar)
    RoundedImageView ivAvatar;
    @BindView(R.id.tv_name)
    AppCompatTextView tvName;
    @BindView(R.id.tv_phone_number)
    AppCompatTextView tvPhoneNumber;
    @BindView(R.id.tv_state)
    AppCompatTextView tvState;
    @BindView(R.id.tv_user_upoint)
    AppCompatTextView tvUserUpoint;
    @BindView(R.id.edt_amount)
    AppCompatEditText edtAmount;
    @BindView(R.id.edt_note)
    AppCompatEditText edtNote;
    @BindView(R.id.btn_type_upoint)
    RoundTextView btnTypeUpoint;
    @BindView(R.id.tv_title_amount)
    AppCompatTextView tvTitleAmount;
    private static final String KEY_MODE = "upoint_mode";
    // 0: redeem points from the user, otherwise give points to the user
    private int mode;
    private UpointInfo myUpoint;
    private UpointInfo userUpoint;

    /**
     * mode is kept as a field set here; newInstance also stores it in the arguments Bundle.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public static ChildUpointFragment newInstance(Bundle bundle, int mode) {
        ChildUpointFragment fragment = new ChildUpointFragment();
        fragment.setMode(mode);
        // When bundle is null, the arguments stay null and onActivityCreated skips all setup. The
        // mode then lives only in the field, which resets to 0 if the system recreates the
        // fragment through its default constructor.
        if (bundle != null) {
            // Copying keeps the caller's Bundle unchanged when the mode key is added.
            bundle = new Bundle(bundle);
            bundle.putInt(KEY_MODE, mode);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            myUpoint = (UpointInfo) bundle.getSerializable("my_upoint");
            userUpoint = (UpointInfo) bundle.getSerializable("user_upoint");
            // The stored key takes precedence, and the value set by setMode is used only when the
            // key is absent.
            mode = bundle.getInt(KEY_MODE, mode);
            if (mode == 0) {
                tvTitleAmount.setText(activity.getString(R.string.title_amount_redeem));
                btnTypeUpoint.setText(activity.getString(R.string.request_customer_confirm));
            } else {
                tvTitleAmount.setText(activity.getString(R.string.title_amount_give));
                btnTypeUpoint.setText(activity.getString(R.string.confirm_to_giving));
            }
            // getUpoint returns "0" for a missing balance, so formatAmount gets a number-like
            // string.
            tvYourUpointAmount.setText(TextHelper.formatAmount(myUpoint.getUpoint()));
            tvName.setText(userUpoint.getName());
            tvPhoneNumber.setText(TextHelper.formatPhoneNumber(userUpoint.getMsisdn()));
            tvUserUpoint.setText(TextHelper.formatAmount(userUpoint.getUpoint()));
            // getDimension returns pixels as a float, and the cast drops the fraction.
            int avatarSize = (int) activity.getResources().getDimension(R.dimen.avatar_small_size);
            // An avatar value of "0" selects the bundled default drawable instead of building and
            // loading a thumbnail URL.
            if (!"0".equals(userUpoint.getAvatar())) {
                String url = ApplicationController.getInstance().getAvatarLoader().buildDefaultThumbnailUrl(userUpoint.getAvatar(),
                        userUpoint.getMsisdn(), avatarSize);
                ApplicationController.getInstance().getAvatarLoader().setJidAvatar(ivAvatar, null, url,
                        userUpoint.getMsisdn(), userUpoint.getName(), avatarSize);
            } else {
                ivAvatar.setImageResource(R.drawable.ic_avatar_default);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_child_upoint;
    }

    /**
     * There are no tabs and no title resource: null and 0 are returned.
     */
    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    public int getTitleResId() {
        return 0;
    }

    @Override
    public void initViews() {
        btnTypeUpoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The note is checked before the amount, so with both fields empty only the
                    // note toast appears.
                    if (TextUtils.isEmpty(edtNote.getText().toString().trim())) {
                        activity.showToast(activity.getString(R.string.empty_input_note_upoint));
                    } else if (TextUtils.isEmpty(edtAmount.getText().toString().trim())) {
                        activity.showToast(activity.getString(R.string.title_empty_amount));
                    } else {
                        // Non-numeric input such as "abc" throws NumberFormatException, which the
                        // catch below turns into the generic error toast.
                        double money = Double.parseDouble(edtAmount.getText().toString().trim());
                        double myUPoint = Double.parseDouble(myUpoint.getUpoint());
                        double userUpoint1 = Double.parseDouble(userUpoint.getUpoint());

                        if (mode == 0) {
                            // Redeeming is bounded by the other user's balance. If that user has
                            // "50", an input of 60 or 0.5 shows the limit toast, while 50 goes on
                            // to requestTransfer.
                            if (money < 1 || money > userUpoint1) {
                                activity.showToast(activity.getString(R.string.title_limit_input_upoint));
                            } else {
                                requestTransfer(edtAmount.getText().toString().trim(), userUpoint.getMsisdn());
                            }
                        } else {
                            // Giving is bounded by the caller's own balance instead, with the same
                            // lower limit of 1.
                            if (money < 1 || money > myUPoint) {
                                activity.showToast(activity.getString(R.string.title_limit_input_upoint));
                            } else {
                                // The confirmation step goes through UpointActivity, so under any
                                // other host a valid give request does nothing.
                                if (activity instanceof UpointActivity) {
                                    // The status field carries the note into the confirmation
                                    // screen, and that Bundle holds only user_upoint.
                                    userUpoint.setAmount(edtAmount.getText().toString().trim());
                                    userUpoint.setStatus(edtNote.getText().toString().trim());
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("user_upoint", userUpoint);
                                    ((UpointActivity) activity).showConfirmFragment(bundle);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }

            }
        });
    }

    /**
     * The transfer is recorded only when the number is non-empty and a chat thread for it already
     * exists; otherwise the click has no visible effect. The trailing 1 is passed to
     * saveTransaction as given.
     */
    private void requestTransfer(String amount, String receivedNumber) {
        if (!TextUtils.isEmpty(receivedNumber)) {
            ThreadModel threadModel = app.getMessageBusiness().findThreadByNumber(receivedNumber);
            String msisdnSender = app.getAccountManager().getMsisdn();
            if (threadModel != null) {
                PaymentManager.getInstance(app).saveTransaction(threadModel, msisdnSender, receivedNumber, amount, activity.getString(R.string.label_upoint), edtNote.getText().toString().trim(), userUpoint.getName(), 1);
                ActivityNavigator.openChatDetail(activity, threadModel.getId(), threadModel.getThreadType());
                // Finishing the activity after opening the chat drops the whole point flow from
                // the back stack.
                activity.finish();
            }
        }
    }
}
