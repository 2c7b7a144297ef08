/*
 * Main settings screen: shows entry rows, hides most of them for anonymous logins, and hands
 * navigation to the host activity through OnFragmentSettingListener, which onAttach requires the
 * context to implement. initViews reads an optional function id from the arguments, where 8 opens
 * a deactivate-account confirmation at once. It also marks the app-info row when the server config
 * reports a new version. The sync-contacts button starts a background thread that waits for
 * phone-book data and then submits all numbers through ContactManager, and the syncing flag blocks
 * a second run until a callback clears it. onDetach nulls the listener and activity, which the
 * async callbacks check before use.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.call.AccountManager2;
import app.call.PhoneBook;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.FeedbackActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.fragment.setting.dialog.ChangeLanguageDialog;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.util.TooltipUtils;
import com.jalrolix.mocha.v5.widget.MochaProgressBarV5;

import c.g.b.menu.Logger;
import c.g.b.menu.ListUtils;

import java.util.ArrayList;

public class MainSettingFragment extends BaseSettingFragment implements View.OnClickListener {

    private static final String TAG8 = MainSettingFragment.class.getSimpleName();
    private ViewGroup accountLayout;
    private ViewGroup privateLayout;
    private ViewGroup callAndMessageLayout;
    private ViewGroup syncContactLayout;
    private ViewGroup noteMessageLayout;
    private ViewGroup feedbackLayout;
    private ViewGroup appInfoLayout;
    private ViewGroup tabLayout;
    private AppCompatTextView syncStatusText;
    private RoundTextView syncContactButton;
    private MochaProgressBarV5 syncProgressBar;
    /**
     * Host activity set in onAttach and cleared in onDetach, so it is null outside that span.
     */
    private OnFragmentSettingListener listener;
    private PhoneBook phoneBook;
    private AppCompatTextView noConnectionText;
    private ViewGroup notificationLayout;
    private AccountManager2 accountManager;
    /**
     * True from startContactSync until either ContactManager callback runs. While it is set,
     * onClick will not start another sync.
     */
    private boolean syncing;
    private View languageLayout;
    private View translateLayout;
    private ViewGroup imageAndSoundLayout;
    /**
     * Stays -1 when the fragment was built without arguments; initViews sets it from
     * "arg_func_id".
     */
    private int functionId = -1;

    /**
     * The id is stored in the arguments bundle under "arg_func_id" so initViews can read it,
     * including after the fragment is recreated from those arguments.
     */
    public static MainSettingFragment newInstanceWithFunctionId(int functionId) {
        MainSettingFragment fragment = new MainSettingFragment();
        Bundle args = new Bundle();
        args.putInt("arg_func_id", functionId);
        fragment.setArguments(args);
        Logger.debug(TAG8, "functionId" + functionId);
        return fragment;
    }
    public static MainSettingFragment newInstance() {
        return new MainSettingFragment();
    }

    @Override
    protected void initViews(View view) {
        // If arguments exist but hold no id key, getInt returns 0. Only newInstanceWithFunctionId
        // supplies a real id, and newInstance leaves -1.
        if (getArguments() != null)  {
            functionId = getArguments().getInt("arg_func_id");
        }
        bindViews(view);
        updateVisibility();
        bindClickListeners();
        Logger.debug(TAG8, "functionId" + functionId);
        // Function id 8 opens the deactivate dialog as soon as the views exist. Confirming it
        // calls onDeactivateConfirmed on the listener.
        if (functionId == 8){
            showDeactivateDialog(settingActivity);
       }
        setToolbarTitle(R.string.setting);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // When an update exists, the info icon grows to 23dp square and gets the update
            // drawable, and the title gains a 5dp left margin.
            if (applicationController.getServerConfig().hasNewVersion()) {
                AppCompatImageView ic_infor = view.findViewById(R.id.icAppInformation);
                ViewGroup.LayoutParams layoutParams = ic_infor.getLayoutParams();
                layoutParams.width = ListUtils.dpToPx(23);
                layoutParams.height = ListUtils.dpToPx(23);
                ic_infor.invalidate();

                ic_infor.setImageResource(R.drawable.ic_infor_has_update);
                AppCompatTextView title_Infor = view.findViewById(R.id.tvTitleInformation);
                LinearLayoutCompat.LayoutParams linearLayoutParams = (LinearLayoutCompat.LayoutParams) title_Infor.getLayoutParams();
                linearLayoutParams.leftMargin = ListUtils.dpToPx(5);
                title_Infor.invalidate();
            }
        }
    }

    /**
     * The bar jumps to a fixed 50% and stays there until whichever callback ends the sync hides
     * it.
     */
    private void startContactSync() {
        Logger.debug(TAG8, "init info ");
        syncing = true;
        syncProgressBar.setVisibility(View.VISIBLE);
        syncProgressBar.setSmoothProgress(50);
        syncStatusText.setText(applicationController.getString(R.string.sync_contact_progress, "50%"));
        new Thread() {
            @Override
            public void run() {
                // Polls every 200 ms off the main thread until the phone book reports its contact
                // data ready. An interrupt is only logged, so the loop keeps waiting.
                while (!phoneBook.isContactDataReady()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Logger.error(TAG8, "InterruptedException", e);
                    }
                }
                // Runs on the worker thread, so syncContacts is started from this thread too, not
                // the main thread.
                phoneBook.prepareContacts();
                syncContacts();
            }
        }.start();
    }

    public void syncContacts() {
        // Both callbacks clear syncing first so the button can start a new sync. They check each
        // field for null because onDetach may have cleared settingActivity by then.
        ContactManager.getInstance(applicationController).setAllPhoneNumbers(new ContactManager.SetContactsCallback() {
            @Override
            public void onSuccess(ArrayList<Contact> result) {
                syncing = false;
                if (settingActivity != null) {
                    settingActivity.showToastWithDuration(settingActivity.getString(R.string.msg_sync_contact_success), Toast.LENGTH_LONG);
                }
                if (syncProgressBar != null) {
                    syncProgressBar.setVisibility(View.GONE);
                }
                if (syncStatusText != null && settingActivity != null) {
                    settingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncStatusText.setText(R.string.setting_sync_contact_suggest);
                        }
                    });
                }
                // Only a successful sync hands the result to the phone book; onError leaves it
                // unchanged.
                if (phoneBook != null) {
                    phoneBook.updateSyncedContacts(result);
                }
            }
            @Override
            public void onError(int err) {
                syncing = false;
                if (settingActivity != null) {
                    settingActivity.showToastWithDuration(settingActivity.getString(R.string.msg_sync_contact_fail), Toast.LENGTH_LONG);
                }
                if (syncProgressBar != null) {
                    syncProgressBar.setVisibility(View.GONE);
                }
                if (syncStatusText != null && settingActivity != null) {
                    settingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncStatusText.setText(R.string.setting_sync_contact_suggest);
                        }
                    });
                }
            }
        });
    }

    private void bindViews(View view) {
        syncContactButton = view.findViewById(R.id.btnSyncContact);
        notificationLayout = view.findViewById(R.id.setting_notification);
        privateLayout = view.findViewById(R.id.setting_private);
        syncStatusText = view.findViewById(R.id.tvInforSyncContact);
        callAndMessageLayout = view.findViewById(R.id.setting_call_and_message);
        imageAndSoundLayout = view.findViewById(R.id.setting_image_and_sound);
        accountLayout = view.findViewById(R.id.rl_setting_account);
        noteMessageLayout = view.findViewById(R.id.setting_note_message);
        syncContactLayout = view.findViewById(R.id.setting_sync_contact);
        feedbackLayout = view.findViewById(R.id.setting_feedback);
        appInfoLayout = view.findViewById(R.id.setting_app_info);
        tabLayout = view.findViewById(R.id.setting_tab);
        languageLayout = view.findViewById(R.id.setting_language);
        translateLayout = view.findViewById(R.id.setting_translate);
        syncProgressBar = view.findViewById(R.id.progressBarSyncContact);
        noConnectionText = view.findViewById(R.id.tvNoConnection);
    }

    private void bindClickListeners() {
        accountLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        callAndMessageLayout.setOnClickListener(this);
        imageAndSoundLayout.setOnClickListener(this);
        syncContactLayout.setOnClickListener(this);
        noteMessageLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        appInfoLayout.setOnClickListener(this);
        tabLayout.setOnClickListener(this);
        syncContactButton.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
    }


    @Override
    public String createTag() {
        return "Setting Fragment";
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_setting_v5;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        phoneBook = applicationController.getPhoneBook();
        accountManager = applicationController.getAccountManager();
        settingActivity.getResources();
        // A host that does not implement the interface fails at attach with a ClassCastException
        // naming the context, instead of on a later click.
        try {
            listener = (OnFragmentSettingListener) context;
        } catch (ClassCastException e) {
            Logger.error(TAG8, "ClassCastException", e);
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentSettingListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button starts a sync only when online and idle. Otherwise, whether offline or
            // already syncing, it shows the no-connection tooltip for 2000 ms, unless the tooltip
            // is already visible.
            case R.id.btnSyncContact:
                if (NetworkUtils.isConnected(settingActivity) && !syncing) {
                    startContactSync();
                    break;
                }
                if (noConnectionText.getVisibility() != View.VISIBLE) {
                    // Returns early without a view, since the tooltip is attached to the
                    // fragment's rootView.
                    if (getView() == null) return;
                    TooltipUtils.show(noConnectionText, (ViewGroup) getView().findViewById(R.id.rootView));
                    noConnectionText.postDelayed(() -> {
                        // Checked again after the delay because the view may be gone by then.
                        if(noConnectionText != null && getView() != null) {
                            TooltipUtils.hide(noConnectionText, (ViewGroup) getView().findViewById(R.id.rootView));
                        }
                    }, 2000);
                }
                break;
                case R.id.setting_language:
                    if (settingActivity != null && !settingActivity.isFinishing()) {
                        new ChangeLanguageDialog(settingActivity).show();
                    }
                break;
            case R.id.ab_back_btn:
                settingActivity.onBackPressed();
                break;

            // Rows for sub-screens pass a screen number to the host listener, which opens that
            // screen.
            case R.id.rl_setting_account:
                this.listener.openSettingScreen(19);
                break;
            case R.id.setting_call_and_message:
                this.listener.openSettingScreen(16);
                break;
            case R.id.setting_private:
                this.listener.openSettingScreen(15);
                break;
            case R.id.setting_notification:
                this.listener.openSettingScreen(14);
                break;
            case R.id.setting_image_and_sound:
                this.listener.openSettingScreen(17);
                break;
            case R.id.setting_translate:
                if (listener != null) listener.openTranslate();
                break;
            case R.id.setting_note_message:
                this.listener.openSettingScreen(18);
                break;
            case R.id.setting_feedback:
                // updateVisibility hides this row for anonymous logins, but the click still checks
                // and shows the login popup in that case.
                if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                    settingActivity.showLoginPopup();
                } else {
                    FeedbackActivity.start(settingActivity);
                }
                break;
            case R.id.setting_app_info:
                this.listener.openSettingScreen(12);
                break;
            case R.id.setting_tab:
                // The tab row opens through ActivityNavigator rather than the host listener.
                ActivityNavigator.openSettings(settingActivity, 20);
                break;
        }
    }

    private void updateVisibility() {
        // The language row always shows. Anonymous logins hide eight rows, including translate,
        // while other accounts show translate only if the account manager enables it.
        // Notification, app info and tab rows are left as the layout sets them.
        languageLayout.setVisibility(View.VISIBLE);
        if (applicationController.getAccountManager().isAnonymousLogin()) {
            privateLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
            syncContactLayout.setVisibility(View.GONE);
            noteMessageLayout.setVisibility(View.GONE);
            callAndMessageLayout.setVisibility(View.GONE);
            imageAndSoundLayout.setVisibility(View.GONE);
            translateLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
        } else {
            if (accountManager.isTranslateEnabled()) {
                translateLayout.setVisibility(View.VISIBLE);
            } else {
                translateLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these lets the sync callbacks and the deactivate dialog detect, through their
        // null checks, that the fragment is detached.
        listener = null;
        settingActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rerun on each resume so the rows reflect the account state every time the screen comes
        // back.
        updateVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //    -------------------- dialog ------------------------------
    public void showDeactivateDialog(SettingActivity activity) {
        // Uses the passed activity for resources and the dialog rather than settingActivity.
        // Confirming forwards to onDeactivateConfirmed only if the listener is still set.
        Resources res = activity.getResources();
        ConfirmDialog deactiveDialog = new ConfirmDialog(activity, true);
        deactiveDialog.setTitle(res.getString(R.string.warning));
        deactiveDialog.setMessage(res.getString(R.string.msg_deactive_account));
        deactiveDialog.setNegativeText(res.getString(R.string.cancel));
        deactiveDialog.setPositiveText(res.getString(R.string.ok));
        deactiveDialog.setPositiveListener(result -> {
            if (listener != null)
                listener.onDeactivateConfirmed();
        });
        deactiveDialog.show();
    }


    /**
     * Callbacks the host activity must implement. Within this file only openSettingScreen,
     * openTranslate and onDeactivateConfirmed are called.
     */
    public interface OnFragmentSettingListener {
        void onLogout();
        void openTranslate();
        void onSwitchAccount();
        void onDeactivateConfirmed();
        void openSettingScreen(int resource);
        void onFeedbackSent();
    }

}
