/*
 * Shows a bottom sheet of contact options, where the chat button opens a messaging thread and the
 * call button opens the phone dialer. The constructor inflates the layout, wraps it in a
 * KeengBottomSheetDialog and wires all three buttons to this listener. show displays the sheet,
 * and each handled click does its action and then dismisses it. dismiss drops the dialog and
 * button references, so an instance serves a single showing and any later show call does nothing.
 */
package com.jalrolix.mocha.module.selfcare.widget;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.module.keeng.widget.sheet.KeengBottomSheetDialog;

public class CskhActionSheet implements View.OnClickListener {
    KeengBottomSheetDialog dialog;
    private View chatButton, callButton, callVideoButton;
    BaseSlidingFragmentActivity activity;

    public CskhActionSheet(@NonNull BaseSlidingFragmentActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_sc_bottom_sheet_cskh, null);
        dialog = new KeengBottomSheetDialog(activity);
        dialog.setContentView(view);
        this.activity = activity;
        bindViews(view);
    }

    protected void bindViews(View view) {
        this.chatButton = view.findViewById(R.id.btnChat);
        this.callButton = view.findViewById(R.id.btnCall);
        this.callVideoButton = view.findViewById(R.id.btnCallVideo);
        chatButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        callVideoButton.setOnClickListener(this);
    }

    public void show() {
        Dialog dialog = this.dialog;
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChat:
                // Fetches or creates the thread for the "support" and "mocha" arguments and opens
                // it in the activity before the sheet closes.
                ThreadModel roomModel =  ApplicationController.getInstance().getMessageBusiness().getOrCreateSmsThread("support", "mocha", "", 0);
                ActivityNavigator.openThread(activity,roomModel);
                dismiss();
                break;
            case R.id.btnCall:
                // ACTION_DIAL only fills the dialer with the number, and the user still has to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:109"));
                activity.startActivity(intent);
                dismiss();
                break;
            // The video-call button lands here too, so tapping it does nothing and leaves the
            // sheet open.
            default:
                break;
        }
    }

    public void dismiss() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
            this.dialog = null;
        }
        this.callButton = null;
        this.chatButton = null;
        this.callVideoButton = null;
    }
}
