package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * Explains which permissions the app still lacks (ones the user refused for good) and offers to
 * open the app settings; the listener gets the answer and the request code.
 */
public class PermissionRationaleDialog extends DialogFragment {
    public static final String TAG = "PermissionRationaleDialog";
    private static final String ARG_CODE = "code";
    private static final String ARG_PERMISSIONS = "permissions";

    /** Settings accepted (true) or declined, for the request {@code requestCode}. */
    public interface DialogResultListener {
        void onResult(boolean accepted, int requestCode);
    }

    private DialogResultListener listener;

    public static PermissionRationaleDialog newInstance(int requestCode, boolean cancelable,
                                                        ArrayList<String> permissions,
                                                        DialogResultListener listener) {
        PermissionRationaleDialog dialog = new PermissionRationaleDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_CODE, requestCode);
        args.putStringArrayList(ARG_PERMISSIONS, permissions);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        dialog.listener = listener;
        return dialog;
    }

    /** Closes the rationale dialog shown under TAG in the manager, if one is. */
    public static void dismissExisting(FragmentManager manager) {
        if (manager == null) return;
        Fragment shown = manager.findFragmentByTag(TAG);
        if (shown instanceof DialogFragment) {
            ((DialogFragment) shown).dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int code = requireArguments().getInt(ARG_CODE);
        ArrayList<String> permissions = requireArguments().getStringArrayList(ARG_PERMISSIONS);
        StringBuilder names = new StringBuilder();
        PackageManager pm = requireContext().getPackageManager();
        if (permissions != null) {
            for (String permission : permissions) {
                CharSequence label = permission;
                try {
                    PermissionInfo info = pm.getPermissionInfo(permission, 0);
                    label = info.loadLabel(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    // the raw name is shown
                }
                names.append("\n• ").append(label);
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_rationale_title)
                .setMessage(getString(R.string.permission_rationale_message) + names)
                .setPositiveButton(R.string.permission_open_settings, (d, w) -> {
                    if (listener != null) listener.onResult(true, code);
                    // Rebuilt after a rotation or a restore, the dialog has no listener: it opens
                    // the app's settings itself.
                    else startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", requireContext().getPackageName(), null)));
                })
                .setNegativeButton(R.string.cancel, (d, w) -> {
                    if (listener != null) listener.onResult(false, code);
                })
                .create();
    }
}
