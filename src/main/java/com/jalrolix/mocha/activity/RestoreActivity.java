/*
 * Shows the size and date of the account's chat backup and lets the user restore it or skip it.
 * Restoring disables both buttons and passes itself and the backup URL to
 * DbImporterHelper.startImport, whose download and import callbacks then drive one progress bar
 * and one status line. A download or import error shows its message and turns both buttons back
 * on, so the user can retry or skip. Skipping, back with no import running, and onImportDone all
 * end in finishRestore, which clears the restoring flag, starts the post-login data load and goes
 * home.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.backup.DbImporter;
import com.jalrolix.mocha.module.backup.DbImporterHelper;
import com.jalrolix.mocha.module.backup.restore.RestoreState;

/**
 * Offers to restore the chat backup found for the account ("backup_size", "backup_url_path",
 * "backup_time", "backup_id_file"). Restoring downloads and imports it; skipping, or the end of
 * the import, clears the restoring state (which kept the chat from connecting) and goes home.
 */
public class RestoreActivity extends BaseSlidingFragmentActivity implements DbImporter.ImportListener {

    private ApplicationController app;
    private String backupUrl;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button restoreButton;
    private Button skipButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_restore);
        backupUrl = getIntent().getStringExtra("backup_url_path");
        // Missing extras give 0, so the size shows as zero bytes and the date as the start of the
        // epoch.
        long size = getIntent().getLongExtra("backup_size", 0);
        long time = getIntent().getLongExtra("backup_time", 0);
        TextView infoText = findViewById(R.id.restore_info);
        // The size is formatted in readable units, for instance 1536 bytes as about 1.5 kB, and
        // the time as the device's short date format.
        infoText.setText(getString(R.string.restore_backup_info, Formatter.formatFileSize(this, size),
                DateFormat.getDateFormat(this).format(time)));
        progressBar = findViewById(R.id.restore_progress);
        statusText = findViewById(R.id.restore_status);
        restoreButton = findViewById(R.id.restore_button);
        skipButton = findViewById(R.id.restore_skip);
        restoreButton.setOnClickListener(v -> startRestore());
        skipButton.setOnClickListener(v -> finishRestore());
    }

    private void startRestore() {
        // Both buttons are disabled so the import cannot be started twice or skipped while it
        // runs; showFailure is what turns them back on.
        restoreButton.setEnabled(false);
        skipButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        DbImporterHelper.startImport(this, backupUrl);
    }

    private void finishRestore() {
        // The flag goes off before startLoadDataAfterLogin, so the data load started next runs
        // with restoring already cleared.
        RestoreState.setRestoring(false);
        app.startLoadDataAfterLogin();
        goHome();
    }

    private void showFailure(String message) {
        progressBar.setVisibility(View.GONE);
        // A null message falls back to the generic undefined-error string.
        statusText.setText(message == null ? getString(R.string.e601_error_but_undefined) : message);
        restoreButton.setEnabled(true);
        skipButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // The import cannot be left half done.
        if (DbImporterHelper.isImportRunning()) return;
        // With no import running, back acts like skip.
        finishRestore();
    }

    @Override
    public void onDownloadStart() {
        statusText.setText(R.string.restore_downloading);
    }

    @Override
    public void onDownloadError(String message) {
        showFailure(message);
    }

    @Override
    public void onDownloadProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onDownloadComplete() {
        // Set to 100 because the last progress report may have been below it; onRestoreStart then
        // resets the bar to 0 for the import phase.
        progressBar.setProgress(100);
    }

    @Override
    public void onRestoreStart() {
        progressBar.setProgress(0);
        statusText.setText(R.string.restore_importing);
    }

    @Override
    public void onRestoreError(String message) {
        showFailure(message);
    }

    @Override
    public void onRestoreProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onImportDone(int totalLineRead, int totalThreadCreated) {
        // The toast gives the number of threads the import created.
        showToast(getString(R.string.restore_done, totalThreadCreated));
        finishRestore();
    }
}
