/*
 * Shows a callout subscription screen inside a host CallHistoryDetailActivity and lets the user
 * pick the number that gets the free callout. The screen is filled from a CalloutData and a chosen
 * free-user number. Both are read from saved state or from fragment arguments, and both are saved
 * again in onSaveInstanceState. Picking a user opens a contact chooser activity with request code
 * 38. Its result opens a confirmation dialog, and the positive button passes the chosen number to
 * sendFreeUserCallOut. loadCalloutData fetches fresh data through CalloutManager and repaints the
 * screen with refreshViews.
 */
package app.callout;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.main.base.call.CalloutManager;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.CallHistoryDetailActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.callout.CalloutData;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class CallSubscriptionFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = CallSubscriptionFragment.class.getSimpleName();

    /**
     * Read by every view update and by the change-user dialog. It comes from the arguments, from
     * saved state or from a fetch, and if it is still null after restoreState the host activity is
     * finished.
     */
    private CalloutData calloutData;

    private CallHistoryDetailActivity activity;
    private ApplicationController application;
    private Resources resources;

    //views
    private ImageView backButton;
    private ImageView moreButton;
    private EllipsisTextView titleText;
    private LinearLayout fakeMoLayout;
    private TextView fakeMoDescText;
    private RoundTextView fakeMoButton;
    private TextView remainText;
    private RoundTextView freeUserButton;
    private RoundTextView changeUserButton;
    private TextView freeUserNameText;
    private TextView freeUserDescText;
    private TextView moreCalloutText;
    private AspectImageView bannerImage;
    /**
     * Number currently chosen as the free user. Null or empty means none is chosen, which switches
     * updateFreeUserViews to its "choose" layout.
     */
    private String freeUser;

    @Override
    public void onAttach(Activity activity) {
        // This cast ties the fragment to CallHistoryDetailActivity, so attaching it to any other
        // activity throws ClassCastException.
        this.activity = (CallHistoryDetailActivity) activity;
        this.application = (ApplicationController) activity.getApplicationContext();
        this.resources = this.activity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_call_subscription, parent, false);
        // The order matters: views must be bound before refreshViews writes to them, and
        // restoreState must run first because refreshViews dereferences calloutData.
        bindViews(rootView, inflater, parent);
        restoreState(savedInstanceState);
        refreshViews();
        setClickListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreState, and the data key must also match
        // the one newInstance writes.
        outState.putSerializable("FRAGMENT_CALLOUT_DATA", calloutData);
        outState.putString("FRAGMENT_CALLOUT_FREE_USER", freeUser);
    }

    private void bindViews(View rootView, LayoutInflater inflater, ViewGroup parent) {
        // The back, title and more views belong to the host activity's toolbar, not to this
        // fragment's layout, so changes made here show on the host's bar.
        View actionBarView = activity.getToolbar();
        backButton = actionBarView.findViewById(R.id.ab_back_btn);
        titleText = actionBarView.findViewById(R.id.ab_title);
        moreButton = actionBarView.findViewById(R.id.ab_more_btn);

        fakeMoLayout = rootView.findViewById(R.id.call_subscription_fake_mo_layout);
        fakeMoDescText = rootView.findViewById(R.id.call_subscription_fake_mo_desc);
        fakeMoButton = rootView.findViewById(R.id.call_subscription_fake_mo_button);

        remainText = rootView.findViewById(R.id.call_subscription_remain);
        freeUserButton = rootView.findViewById(R.id.call_subscription_user_free_btn);
        changeUserButton = rootView.findViewById(R.id.call_subscription_user_change_btn);
        freeUserNameText = rootView.findViewById(R.id.call_subscription_user_free_name);
        freeUserDescText = rootView.findViewById(R.id.call_subscription_user_free_desc);
        moreCalloutText = rootView.findViewById(R.id.call_subscription_more_callout_view);

        bannerImage = rootView.findViewById(R.id.call_subscription_banner);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. From the arguments, the free user
        // defaults to the first entry of the numbers list: numbers ["111", "222"] give freeUser
        // "111", while a null or empty list leaves freeUser null.
        if (savedInstanceState != null) {
            calloutData = (CalloutData) savedInstanceState.getSerializable("FRAGMENT_CALLOUT_DATA");
            freeUser = savedInstanceState.getString("FRAGMENT_CALLOUT_FREE_USER");
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                calloutData = (CalloutData) getArguments().getSerializable("FRAGMENT_CALLOUT_DATA");
                if (calloutData != null && calloutData.getNumbers() != null && !calloutData.getNumbers().isEmpty()) {
                    freeUser = calloutData.getNumbers().get(0);
                }
            }
        }
        if (calloutData == null) {
            activity.finish();
        }
    }

    /**
     * Runs both when the view is created and after each successful fetch, so it must be able to
     * repaint every field from calloutData again.
     */
    private void refreshViews() {
        // fromHtml is used because this string resource carries markup.
        moreCalloutText.setText(TextHelper.fromHtml(resources.getString(R.string.call_subscription_more_callout)));
        titleText.setText(resources.getString(R.string.call_subscription_title));
        moreButton.setVisibility(View.GONE);
        remainText.setText(calloutData.getRemain());
        updateFakeMoLayout();
        updateFreeUserViews();
    }

    private void updateFakeMoLayout() {
        if (calloutData.getFakeMo() != null) {
            calloutData.getFakeMo().getContent();
            throw null;
        }
        // With no fakeMo value in calloutData, the layout stays hidden.
        fakeMoLayout.setVisibility(View.GONE);
    }

    private void updateFreeUserViews() {
        // There are two states. With no free user, the name text is disabled and shows a prompt,
        // and only the choose button is visible. With a free user, the description comes from
        // calloutData and only the change button is visible.
        if (TextUtils.isEmpty(freeUser)) {
            freeUserNameText.setEnabled(false);
            freeUserDescText.setVisibility(View.GONE);
            freeUserNameText.setText(resources.getString(R.string.call_subscription_user_free_no_choose));
            freeUserNameText.setTextColor(ContextCompat.getColor(activity, R.color.text_song_listen));
            freeUserButton.setVisibility(View.VISIBLE);
            changeUserButton.setVisibility(View.GONE);
        } else {
            freeUserNameText.setEnabled(true);
            freeUserDescText.setVisibility(View.VISIBLE);
            freeUserDescText.setText(calloutData.getDescription());
            freeUserNameText.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
            freeUserButton.setVisibility(View.GONE);
            changeUserButton.setVisibility(View.VISIBLE);

            // If the phone book has a contact for the number, the name string is formatted with
            // (contact name, number); otherwise the bare number is shown.
            Contact contact = application.getPhoneBook().getContactByNumber(freeUser);
            if (contact != null) {
                String name = contact.getName();
                freeUserNameText.setText(String.format(resources.getString(R.string.call_subscription_user_free_name), name, freeUser));
            } else {
                freeUserNameText.setText(freeUser);
            }
        }
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        freeUserButton.setOnClickListener(this);
        changeUserButton.setOnClickListener(this);
        moreCalloutText.setOnClickListener(this);
        freeUserNameText.setOnClickListener(this);
        bannerImage.setOnClickListener(this);
        fakeMoButton.setOnClickListener(this);
    }

    /**
     * A fetch replaces calloutData but leaves freeUser as it was. On error the old data stays on
     * screen and the message is shown as a long toast. Both paths dismiss the loading dialog
     * first.
     */
    public void loadCalloutData() {
        activity.showLoadingWithRes("", R.string.loading);
        CalloutManager.getInstance().fetchCalloutData(new CalloutManager.CalloutDataCallback() {
            @Override
            public void onLoaded(CalloutData callout) {
                activity.dismissLoadingDialog();
                calloutData = callout;
                refreshViews();
            }

            @Override
            public void onError(String message) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(message, Toast.LENGTH_LONG);
            }
        });
    }

    public static CallSubscriptionFragment newInstance(CalloutData calloutData) {
        CallSubscriptionFragment fragment = new CallSubscriptionFragment();
        Bundle args = new Bundle();
        // Uses the same key that restoreState reads back when there is no saved state.
        args.putSerializable("FRAGMENT_CALLOUT_DATA", calloutData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
            // The choose and change buttons share one path, because the dialog built from the
            // result decides which wording to use.
            case R.id.call_subscription_user_free_btn:
            case R.id.call_subscription_user_change_btn:
                // 38 is used both as the contact chooser's action type and as the request code
                Intent intent = new Intent(activity, ChooseContactActivity.class);
                intent.putExtra("action_type", 38);
                startActivityForResult(intent, 38);
                break;
            case R.id.call_subscription_user_free_name:
                // Tapping the name only starts a call when a free user is set, using the message
                // thread found for that number.
                if (!TextUtils.isEmpty(freeUser)) {
                    ThreadModel thread = application.getMessageBusiness().findThreadByNumber(freeUser);
                    application.getCallManager().startCall(activity, thread, true);
                }
                break;
            // The banner and the more-callout text both open the same page, whose address comes
            // from a string resource.
            case R.id.call_subscription_banner:
            case R.id.call_subscription_more_callout_view:
                DomainConfig.getInstance(activity);
                DomainConfig.openWebViewWithFlag(application, activity, resources.getString(R.string.call_subscription_more_site));
                break;
            case R.id.call_subscription_fake_mo_button:
                calloutData.getFakeMo().getContent();
                throw null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host's waiting-for-result flag is cleared on every result, including cancelled ones
        // and other request codes.
        activity.setActivityForResult(false);
        // The result code is only logged. Any result for request 38 that carries data, with the
        // chosen contact's name and number as extras, goes on to the dialog.
        Logger.info(TAG, "onActivityResult: " + requestCode + " -- " + resultCode);
        if (requestCode == 38 && data != null) {
            String contactName = data.getStringExtra("contact_name");
            String phoneNumber = data.getStringExtra("contact_number");
            showChooseUserDialog(phoneNumber, contactName);
        }
    }

    private void showChooseUserDialog(String number, String contact) {
        String message;
        // The message is chosen in this order. With no free user, the "choose" string is used.
        // Otherwise the server-provided change message is used if it is non-empty, else the
        // "change" string.
        if (TextUtils.isEmpty(freeUser)) {
            message = String.format(resources.getString(R.string.call_subscription_confirm_choose_user), number);
        } else {
            if (TextUtils.isEmpty(calloutData.getChangeUserMessage())) {
                message = String.format(resources.getString(R.string.call_subscription_confirm_change_user), number);
            } else {
                try {
                    // The server message is a format pattern that takes the number as its only
                    // argument. If the pattern is malformed, String.format throws and the resource
                    // string is used instead.
                    message = String.format(calloutData.getChangeUserMessage(), number);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                    message = String.format(resources.getString(R.string.call_subscription_confirm_change_user), number);
                }
            }
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
        confirmDialog.setTitle(null);
        confirmDialog.setMessage(message);
        confirmDialog.setNegativeText(resources.getString(R.string.non_cancel));
        confirmDialog.setPositiveText(resources.getString(R.string.non_ok));
        // The number travels as the dialog payload and is read back in the positive listener, so
        // the confirmed number is exactly the one shown in the message.
        confirmDialog.setPayload(number);
        confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object payload) {
                String numberCallOut = (String) payload;
                sendFreeUserCallOut(numberCallOut);
            }
        });
        confirmDialog.show();
    }

    /**
     * function for free callout
     */
    private void sendFreeUserCallOut(String number) {
        Logger.info(TAG, "sendCallOutFreeUser: " + number);
        activity.showLoadingWithRes(null, R.string.waiting);
    }
}
