/*
 * Drives a settings screen that starts and cancels a backup through BackupManager, shows its
 * progress and outcome, and edits three stored preferences: the auto-backup schedule, the
 * Wi-Fi-only flag and the last successful backup time. A click on the backup button either starts
 * a run or cancels the current one. BackupManager then calls back through the BackupListener
 * methods, which switch the button between its idle and cancel looks and update the status text.
 * Two flags hold the run state shared by these paths: backupRunning turns on when the manager
 * reports a start and off when the button is reset, and backupStopped marks a user cancel so that
 * late callbacks leave the screen alone. Views are looked up in initViews, which the base class
 * calls after ButterKnife has bound the progress bar.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BackupActivity;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.backup.service.BackupEventSource;
import com.jalrolix.mocha.module.backup.service.BackupManager;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog2;
import com.jalrolix.mocha.ui.dialog.MarkerInterface;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.dialog.RadioDialog;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.jalrolix.mocha.v5.utils.ToastHelper;
import com.jalrolix.mocha.v5.utils.TooltipHelper;
import com.jalrolix.mocha.v5.widget.MochaProgressBarV5;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Must be hosted by a BackupActivity, since onAttach casts its context to that type; the listener
 * interfaces let one instance receive both view clicks and backup events.
 */
public class BackupFragment extends BaseSettingFragment implements View.OnClickListener, BackupEventSource.BackupListener, MarkerInterface {
    private static final String TAG = BackupFragment.class.getSimpleName();

    /**
     * Set by bindViews from the inflated layout and null until initViews runs, which is why the
     * text update helpers check for null first.
     */
    View backupView;
    RoundTextView backupButton;
    AppCompatTextView lastBackupText;
    AppCompatTextView autoBackupText;
    AppCompatTextView overBackupText;
    View autoBackupView;
    View overBackupView;
    /**
     * Bound by BackupFragment_ViewBinding, which fails if the layout lacks this id, and set back
     * to null when the binding is released.
     */
    @BindView(R.id.progressBar)
    protected MochaProgressBarV5 backupProgressBar;
    private BackupActivity backupActivity;
    /**
     * Opened in onAttach; holds the keys BackupAutoType, BackupOnlyWiFi and BackupLastTime that
     * the rest of the class reads and writes.
     */
    SharedPreferences preferences;
    /**
     * Set when the user cancels and cleared on the next start; while it is true the finish,
     * failure, progress and error-code callbacks do nothing, so a late event cannot overwrite the
     * idle state that the cancel branch already restored.
     */
    private boolean backupStopped = false;
    /**
     * True only between onBackupStarted and resetBackupButton; startBackup reads it to decide
     * whether a click starts a run or cancels one.
     */
    private boolean backupRunning = false;  // backup is running or not

    public static BackupFragment newInstance() {
        BackupFragment fragment = new BackupFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_backup_setting_v5;
    }

    @Override
    public String createTag() {
        return "";
    }

    /**
     * Asks BackupManager rather than reading this fragment's backupRunning field.
     */
    public boolean isBackupRunning() {
        return BackupManager.isRunning();
    }

    /**
     * Runs after the base onAttach, so it replaces applicationController with the host's
     * application; the cast throws ClassCastException if the host is not a BackupActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        backupActivity = (BackupActivity) context;
        applicationController = (ApplicationController) backupActivity.getApplication();
        preferences = applicationController.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released when the fragment leaves its host, so the activity is not held after detach.
        backupActivity = null;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.icBackToolbar) {
            backupActivity.onBackPressed();
        } else if (v.getId() == R.id.btnBackup) {
            // The connectivity check runs before startBackup for both a start click and a cancel
            // click; when offline, the click only shows a toast.
            if (NetworkUtils.isConnected(getContext())) {
                startBackup();
            } else {
                Toast.makeText(ApplicationController.getInstance(), getString(R.string.no_connectivity_check_again), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.settingAutoBackup) {
            // The dialog preselects the stored schedule, which defaults to 1 and is shown as daily
            // by updateAutoBackupText; the chosen index is saved unchanged and shown at once.
            RadioDialog radioDialog = RadioDialog.newInstance(0, preferences.getInt("BackupAutoType", 1), R.string.auto_backup);
            radioDialog.setListener(new DialogEvents.OptionSelectListener() {
                @Override
                public void onOptionSelected(int selectedValue) {
                    preferences.edit().putInt("BackupAutoType", selectedValue).apply();
                    updateAutoBackupText(selectedValue);
                }

                @Override
                public void onCancel() {
                }
            });
            radioDialog.show(getChildFragmentManager(), "Dialog radio select ");
        } else if (v.getId() == R.id.settingOverBackup) {
            // The boolean is mapped to a dialog index, with Wi-Fi only as 0 and anything else as
            // 1; onOptionSelected maps it back, so only index 0 stores true.
            RadioDialog radioDialog = RadioDialog.newInstance(1, preferences.getBoolean("BackupOnlyWiFi", false) ? 0 : 1, R.string.bk_backup_network);
            radioDialog.setListener(new DialogEvents.OptionSelectListener() {
                @Override
                public void onOptionSelected(int selectedValue) {
                    boolean onlyWifi = false;
                    if (selectedValue == 0) {
                        onlyWifi = true;
                    }
                    preferences.edit().putBoolean("BackupOnlyWiFi", onlyWifi).apply();
                    updateOverBackupText(selectedValue);
                }

                @Override
                public void onCancel() {
                }
            });
            radioDialog.show(getChildFragmentManager(), "Dialog radio select ");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        // Asks BackupManager to cancel whenever the fragment is destroyed, so leaving the screen
        // requests a stop of any backup in progress.
        BackupManager.cancelBackup();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.log(TAG, "OnPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        Logger.log(TAG, "onStop");
        super.onStop();
    }

    private void startBackup() {
        // start, or request stop backup
        if (!backupRunning) {
            // Clears any earlier cancel so callbacks from the new run are handled; backupRunning
            // is set later, in onBackupStarted, and the status text shows 0% until the first
            // progress event arrives.
            backupStopped = false;
            lastBackupText.setText(applicationController.getString(R.string.sync_contact_progress, "0%"));
            BackupManager.startBackup(BackupFragment.this, 0);
        } else {
            // Set before cancelling so any callback still delivered for this run is ignored; the
            // text falls back to the stored last time (0 shows the never string) and the button
            // returns to its idle look straight away.
            backupStopped = true;
            BackupManager.cancelBackup();
            updateLastBackupTime(preferences.getLong("BackupLastTime", 0));
            resetBackupButton();
        }
    }

    /**
     * Restores the idle state: clears backupRunning, resets and hides the progress bar, and gives
     * the button its backup label and main colours.
     */
    private void resetBackupButton() {
        backupRunning = false;
        backupProgressBar.reset();
        backupProgressBar.setVisibility(View.GONE);
        backupButton.setText(R.string.bk_backup);
        backupButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v5_text_7));
        backupButton.setBackgroundColorAndPress(ContextCompat.getColor(getContext(), R.color.v5_main_color), ContextCompat.getColor(getContext(), R.color.v5_main_color));
        backupButton.setBackgroundColorAndPress(ContextCompat.getColor(getContext(), R.color.v5_main_color),
                ContextCompat.getColor(getContext(), R.color.v5_main_color_press));
    }


    /**
     * Needs an attached activity to build the dialog; the retry button repeats the backup button's
     * connectivity check before calling startBackup, which starts a new run because
     * resetBackupButton has already cleared backupRunning.
     */
    private void showBackupFailedDialog() {
        if (getActivity() == null) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), false);
        confirmDialog.setTitle(getString(R.string.bk_backup_fail));
        confirmDialog.setMessage(getString(R.string.bk_backup_fail_des));
        confirmDialog.setNegativeText(getString(R.string.cancel));
        confirmDialog.setPositiveText(getString(R.string.retry));
        confirmDialog.setNegativeListener(new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                BackupManager.reset();//reset sau khi dialog hide
            }
        });
        confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object data) {
                if (NetworkUtils.isConnected(getContext())) {
                    startBackup();
                } else {
                    Toast.makeText(ApplicationController.getInstance(), getString(R.string.no_connectivity_check_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onBackupStarted() {
        // Setting the running state here is what makes the next button click cancel instead of
        // start; the button also takes the cancel label and colours, and the progress bar appears.
        backupRunning = true;
        backupProgressBar.setVisibility(View.VISIBLE);
        backupButton.setText(R.string.cancel);
        backupButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v5_text));
        backupButton.setBackgroundColorAndPress(ContextCompat.getColor(getContext(), R.color.v5_bg_cancel_btn),
                ContextCompat.getColor(getContext(), R.color.v5_cancel_press));

        backupButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.v5_cancel_press));
        backupButton.setBackgroundColorAndPress(ContextCompat.getColor(getContext(), R.color.v5_cancel), ContextCompat.getColor(getContext(), R.color.v5_cancel));
    }

    @Override
    public void onBackupFinished() {
        // Skipped after a user cancel, so a finish that arrives late records no backup time and
        // shows no success toast.
        if (!backupStopped) {
            resetBackupButton();
            backupButton.setBackgroundColorAndPress(ContextCompat.getColor(getContext(), R.color.v5_main_color), ContextCompat.getColor(getContext(), R.color.v5_main_color));
            ToastHelper.showToast(getContext(), getString(R.string.bk_backup_successfully));

            // update backup time
            long backupCurrentTime = System.currentTimeMillis();
            // The time of this callback, not the time the run began, becomes the shown and stored
            // last backup time.
            updateLastBackupTime(backupCurrentTime);
            if (preferences != null) {
                preferences.edit().putLong("BackupLastTime", backupCurrentTime).apply();
            }
        }
    }

    @Override
    public void onBackupFailed(String errorMessage) {
        // After a user cancel the failure is ignored; otherwise the screen returns to idle, shows
        // the previous successful time and offers a retry.
        if (!backupStopped) {
            resetBackupButton();
            updateLastBackupTime(preferences.getLong("BackupLastTime", 0));
            showBackupFailedDialog();

        }
    }

    @Override
    public void onBackupProgress(int number) {
        // Progress arrives as a whole percent, so 42 moves the bar and puts "42%" into the status
        // text; the applicationController check guards the string lookup.
        if (!backupStopped && applicationController != null) {
            backupProgressBar.setSmoothProgress(number);
            lastBackupText.setText(applicationController.getString(R.string.sync_contact_progress, number + "%"));
        }
    }

    @Override
    public void onBackupErrorCode(int errorCode) {
        // Codes are handled as follows: 0 shows an informational no-messages dialog without retry;
        // -3 and -4 show a server-connection or storage-space toast and then the failure dialog;
        // any other code goes straight to the failure dialog.
        if (!backupStopped) {
            resetBackupButton();
            updateLastBackupTime(preferences.getLong("BackupLastTime", 0));
            if (errorCode == 0) {
                ConfirmDialog2 confirmDialog2 = new ConfirmDialog2((BaseSlidingFragmentActivity) getActivity(), true);
                confirmDialog2.setMessage(getString(R.string.bk_no_message_des));
                confirmDialog2.setTitleText(getString(R.string.bk_no_messsages));
                confirmDialog2.show();

            } else {
                if (errorCode == -3) {
                    Toast.makeText(ApplicationController.getInstance(), getString(R.string.e604_error_connect_server), Toast.LENGTH_LONG).show();
                } else if (errorCode == -4) {
                    Toast.makeText(ApplicationController.getInstance(), getString(R.string.not_enough_space), Toast.LENGTH_LONG).show();
                }
                showBackupFailedDialog();
            }
        }
    }

    /**
     * Formats a millisecond timestamp relative to now, both read in the default time zone. In the
     * same year and month, the same day of year gives the today string plus HH:mm, one day earlier
     * gives the yesterday string, and any other day gives dd/MM, HH:mm. Another month in the same
     * year also gives dd/MM, HH:mm, and another year adds the year. Example: a backup at 14:05 on
     * 9 March checked on 10 March gives yesterday, 14:05, but a backup at 23:00 on 31 January
     * checked on 1 February gives 31/01, 23:00 because the months differ.
     */
    public static String formatBackupTime(long backupTime, long now, Resources res) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM");
        SimpleDateFormat sdfDateYear = new SimpleDateFormat("dd/MM/yyyy");

        // compare
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(now);
        Calendar futureCalendar = Calendar.getInstance();
        futureCalendar.setTimeInMillis(backupTime);

        int d1 = currentCalendar.get(Calendar.DAY_OF_YEAR);
        int d2 = futureCalendar.get(Calendar.DAY_OF_YEAR);
        int h1 = currentCalendar.get(Calendar.MONTH);
        int h2 = futureCalendar.get(Calendar.MONTH);
        int year1 = currentCalendar.get(Calendar.YEAR);
        int year2 = futureCalendar.get(Calendar.YEAR);
        if (year1 == year2) {
            if (h1 == h2) {
                if (d1 == d2) {
                    return res.getString(R.string.today) + ", " + sdfTime.format(backupTime);
                } else if (d1 - d2 == 1) {
                    return res.getString(R.string.yesterday) + ", " + sdfTime.format(backupTime);
                } else {
                    return sdfDate.format(backupTime) + ", " + sdfTime.format(backupTime);
                }
            } else {
                return sdfDate.format(backupTime) + ", " + sdfTime.format(backupTime);
            }
        } else {
            return sdfDateYear.format(backupTime) + ", " + sdfTime.format(backupTime);
        }
    }

    /**
     * Zero is the stored default for no recorded backup and shows the never string; any other
     * value goes through formatBackupTime against the current clock.
     */
    private void updateLastBackupTime(long time) {
        if (lastBackupText != null) {
            if (time == 0) {
                lastBackupText.setText(getString(R.string.bk_nerver));

            } else {
                lastBackupText.setText(formatBackupTime(time, System.currentTimeMillis(), getResources()).trim());
            }
        }
    }

    /**
     * Maps the stored schedule index: 0 is off in the highlight colour, while 1, 2 and 3 are
     * daily, weekly and monthly in gray; any other value leaves the text unchanged.
     */
    private void updateAutoBackupText(int type) {
        if (autoBackupText == null) {
            return;
        }
        if (type == 0) {
            autoBackupText.setText(getString(R.string.off));
            autoBackupText.setTextColor(getResources().getColor(R.color.bg_backup_btn));
        } else if (type == 1) {
            autoBackupText.setText(getString(R.string.daily));
            autoBackupText.setTextColor(getResources().getColor(R.color.text_action_gray));
        } else if (type == 2) {
            autoBackupText.setText(getString(R.string.weekly));
            autoBackupText.setTextColor(getResources().getColor(R.color.text_action_gray));
        } else if (type == 3) {
            autoBackupText.setText(getString(R.string.monthly));
            autoBackupText.setTextColor(getResources().getColor(R.color.text_action_gray));
        }
    }

    private void updateOverBackupText(int type) {
        if (overBackupText == null) {
            return;
        }
        if (type == 0) {// 0 -> wifi only
            overBackupText.setText(getString(R.string.bk_wifi_only));

        } else if (type == 1) {
            // Index 1 shows Wi-Fi or cellular; any other value leaves the text as it is.
            overBackupText.setText(getString(R.string.bk_wifi_or_cellular));
        }
    }

    public void onBackupStatus(int backupStatus) {
        if (getActivity() == null) {
            return;
        }
    }

    /**
     * init view
     */
    private void bindViews(View v) {
        if (v == null) {
            return;
        }
        backupView = v.findViewById(R.id.viewBackup);
        backupButton = (RoundTextView) v.findViewById(R.id.btnBackup);
        lastBackupText = (AppCompatTextView) v.findViewById(R.id.txtLastBackup);
        autoBackupText = (AppCompatTextView) v.findViewById(R.id.tvAutoBackupInfor);
        overBackupText = (AppCompatTextView) v.findViewById(R.id.tvBackupOverInfor);
        autoBackupView = v.findViewById(R.id.settingAutoBackup);
        overBackupView = v.findViewById(R.id.settingOverBackup);
        // These three clicks are handled in this fragment's onClick; the toolbar back icon is
        // wired by the base binding instead.
        backupButton.setOnClickListener(this);
        overBackupView.setOnClickListener(this);
        autoBackupView.setOnClickListener(this);
        if (preferences != null) {
            updateLastBackupTime(preferences.getLong("BackupLastTime", 0));
        }
        // Restores the stored preferences into the labels with the same defaults the dialogs use:
        // daily, and Wi-Fi or cellular.
        updateAutoBackupText(preferences.getInt("BackupAutoType", 1));
        updateOverBackupText(preferences.getBoolean("BackupOnlyWiFi", false) ? 0 : 1);
        final View questionView = v.findViewById(R.id.icQuestionBackup);
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getY is relative to the parent, so the tooltip's vertical position adds the
                // container's offset and the app bar height to the icon's own offset; the
                // horizontal position uses the icon's x alone.
                View appBar = getView().findViewById(R.id.appBar);
                TooltipHelper.showTooltip(backupActivity, getString(R.string.bk_message_des), questionView.getX(),
                        backupView.getY() + questionView.getY() + appBar.getHeight(), questionView);
            }
        });
    }

    @Override
    protected void initViews(View view) {
        // Called by the base onCreateView after ButterKnife binding, so backupProgressBar is
        // already set when bindViews runs.
        bindViews(view);
        setToolbarTitle(R.string.mocha_backup);
    }
}
