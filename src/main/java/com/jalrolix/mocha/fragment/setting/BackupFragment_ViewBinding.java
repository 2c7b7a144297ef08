/*
 * Binds the backup fragment's progress bar on top of the base toolbar bindings: the constructor
 * lets the base class bind the toolbar first, then looks up progressBar as a required view, and
 * unbind clears that field before handing over to the base unbind.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.v5.widget.MochaProgressBarV5;

public class BackupFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
    private BackupFragment target2;

    @UiThread
    public BackupFragment_ViewBinding(BackupFragment target2, View source) {
        super(target2, source);
        this.target2 = target2;

        target2.backupProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'backupProgressBar'", MochaProgressBarV5.class);
    }

    @Override
    public void unbind() {
        BackupFragment target2 = this.target2;
        if (target2 == null) {
            // A second unbind fails here, before reaching the base class, which would fail the
            // same way.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target2 = null;

        target2.backupProgressBar = null;

        super.unbind();
    }
}
