/*
 * Shows the detail of one call history entry. Type 1 shows the history detail fragment for an id.
 * Any other type shows the callout subscription fragment built from CalloutData. The id, type and
 * data come from saved state or intent extras under the same keys, and the screen appears once
 * application data is ready, through the LoadDataListener callback if needed. It also serves the
 * detail fragment's actions: opening a chat thread or a contact detail for a number.
 */
package com.jalrolix.mocha.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.listener.LoadDataListener;
import c.g.b.menu.Logger;
import app.core.base.ui.callout.CallHistoryDetailFragment;
import app.callout.CallSubscriptionFragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.callout.CalloutData;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.ListenerManager;

public class CallHistoryDetailActivity extends BaseSlidingFragmentActivity implements LoadDataListener, CallHistoryDetailFragment.OnCallHistoryActionListener {
    private final String TAG = CallHistoryDetailActivity.class.getSimpleName();
    private ApplicationController applicationController;
    private Handler handler;
    /**
     * Used only when historyType is 1.
     */
    private long historyDetailId;
    private int historyType;
    /**
     * Used only when historyType is not 1.
     */
    private CalloutData calloutData;
    /**
     * Kept so refreshFragment can reload it. It stays null for type 1 entries.
     */
    CallSubscriptionFragment calloutDetailFragment;

    private void showDetailFragment() {
        dismissLoadingDialog();
        // Example: type 1 shows CallHistoryDetailFragment; type 0 or 2 goes to the else branch and
        // shows CallSubscriptionFragment.
        if (historyType == 1) {
            CallHistoryDetailFragment callHistoryFragment = CallHistoryDetailFragment.newInstance(historyDetailId);
            replaceFragment(callHistoryFragment, R.id.fragment_container, false, false);
        } else {
            calloutDetailFragment = CallSubscriptionFragment.newInstance(calloutData);
            replaceFragment(calloutDetailFragment, R.id.fragment_container, false, false);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Intent extras are read only when there is no saved state. If both are missing, the
        // fields keep 0 and null, and type 0 takes the subscription branch with null data.
        Bundle bundle = getIntent().getExtras();
        if (savedInstanceState != null) {
            historyDetailId = savedInstanceState.getLong("FRAGMENT_HISTORY_DETAIL_ID");
            historyType = savedInstanceState.getInt("FRAGMENT_HISTORY_TYPE");
            calloutData = (CalloutData) savedInstanceState.getSerializable("FRAGMENT_CALLOUT_DATA");
        } else if (bundle != null) {
            historyDetailId = bundle.getLong("FRAGMENT_HISTORY_DETAIL_ID");
            historyType = bundle.getInt("FRAGMENT_HISTORY_TYPE");
            calloutData = (CalloutData) bundle.getSerializable("FRAGMENT_CALLOUT_DATA");
        }
        // Until the data is ready a loading view is shown, and onLoadDataComplete builds the detail later.
        if (!applicationController.isDataReady()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            showLoadingWithRes("", R.string.loading);
        } else {
            showDetailFragment();
        }
    }

    @Override
    public void openChat(String number) {
        // The number is first passed through the phone book's formatter, and then an existing
        // thread is fetched or a new one created for that form.
        ActivityNavigator.openThread(this, applicationController.getMessageBusiness().getOrCreateThread(applicationController.getPhoneBook().getFormattedNumber(number)));
    }

    /**
     * Reloads only a visible subscription fragment. For type 1 entries the field is null, so
     * nothing happens.
     */
    public void refreshFragment() {
        if (calloutDetailFragment != null && calloutDetailFragment.isVisible()) {
            calloutDetailFragment.loadCalloutData();
        }
    }

    @Override
    public void onLoadDataComplete() {
        // Posted through the Handler created on the main thread, so the fragment transaction runs
        // there even if the callback does not.
        handler.post(() -> showDetailFragment());
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, " onCreate ... ");
        this.handler = new Handler();
        applicationController = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        setupViews();
        setToolBar(findViewById(R.id.tool_bar));
        View viewActionBar = getLayoutInflater().inflate(R.layout.ab_detail, null);
        setCustomViewToolBar(viewActionBar);
        // restoreState also picks and shows the screen, so it must run after the content view and
        // toolbar are set up.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only a resumed activity receives the load-complete callback.
        ListenerManager.getInstance().removeLoadDataListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ListenerManager.getInstance().addLoadDataListener(this);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys restoreState reads, so recreation shows the same entry and type.
        outState.putLong("FRAGMENT_HISTORY_DETAIL_ID", historyDetailId);
        outState.putInt("FRAGMENT_HISTORY_TYPE", historyType);
        outState.putSerializable("FRAGMENT_CALLOUT_DATA", calloutData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openContactDetail(String number) {
        // Built from the application context, with the extras below choosing how
        // ContactDetailActivity looks up the contact.
        Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        // A phone book match opens type 1 by its number id. Otherwise, scheduler contact info opens
        // type 3 with its name, number and avatar. If neither is found, type 1 opens with the raw
        // number.
        Contact contact = applicationController.getPhoneBook().findContactByNumber(number);
        if (contact != null) {
            bundle.putInt("CONTACT_DETAIL_TYPE", 1);
            bundle.putString("number_id", contact.getNumberId());
        } else {
            ContactInfo2 contactInfo2 = applicationController.getSchedulerHelper().getContactInfo(number);
            if (contactInfo2 != null) {
                bundle.putInt("CONTACT_DETAIL_TYPE", 3);
                bundle.putString("name", contactInfo2.getName());
                bundle.putString("STRANGER_PHONE_NUMBER", contactInfo2.getPhoneNumber());
                bundle.putString("lc_avatar", contactInfo2.getAvatar());
            } else {
                bundle.putInt("CONTACT_DETAIL_TYPE", 1);
                bundle.putString("number", number);
            }
        }
        intent.putExtras(bundle);
        startIntent(intent, true);
    }

    private void setupViews() {
    }
}
