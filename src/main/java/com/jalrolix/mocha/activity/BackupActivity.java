/*
 * Hosts the backup settings screen and ignores back presses while a backup is running. The
 * fragment reference is set when the screen is first shown. After recreation it is recovered from
 * the container on the first back press. It is cleared in onDestroy.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.setting.BackupFragment;

public class BackupActivity extends BaseSlidingFragmentActivity {
    private final String TAG = BackupActivity.class.getSimpleName();
    SharedPreferences preferences;
    private BackupFragment backupFragment;

    public void showBackupFragment() {
        backupFragment = BackupFragment.newInstance();
        replaceFragment(backupFragment, R.id.fragment_container, false, true);
    }

    @Override
    public void onBackPressed() {
        // After recreation the field is null while the framework has restored the fragment, so the
        // container is looked up to recover it.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (backupFragment == null && current instanceof BackupFragment) {
            backupFragment = (BackupFragment) current;
        }
        if (backupFragment != null && backupFragment.isBackupRunning()) {
         // Swallowing the press keeps the screen open until the backup is no longer running.
         return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_v5);
        setStatusBarTheme(true);
        if (preferences == null) {
            preferences = getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        ApplicationController application = (ApplicationController) getApplicationContext();
        // Only on first creation; on recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            showBackupFragment();
        }
        ApplicationController.getInstance().logViewContent(TAG);
    }

    @Override
    protected void onDestroy() {
        // Drops the reference so a finished activity does not keep the fragment.
        backupFragment = null;
        super.onDestroy();
    }
}
