/*
 * Keeps one shared instance that opens dialogs, menus and popups for screens. Every dialog shown
 * through the private show method is tied to its activity and added to openDialogs, and its
 * dismiss listener takes it out again. unregister closes the dialogs of an activity that goes
 * away, and dismissDialogs closes them all. The class also plays an audio file in a popup, shows
 * overflow menus and sends a signed request for an intro popup; init must run first when that
 * request is made without an ApplicationController.
 */
package com.jalrolix.mocha.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.ui.ContextMenuDialog;
import com.jalrolix.mocha.ui.OverflowMenuPopup;
import com.jalrolix.mocha.ui.PopupDialog;
import com.jalrolix.mocha.ui.SmartText;
import com.natcom.superapp.R;

import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import app.listener.OnBooleanResultListener;
import app.listener.OnViewObjectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the app's common dialogs (confirm, "don't show again", item menus, overflow menus) and
 * keeps the open ones, so a screen can close them when it goes away.
 */
public class DialogHelper {
    /**
     * Action codes stored as each ListItem's type and matched in the switch of
     * showSmartTextDialog; copy has no case there, so it runs through the default branch.
     */
    private static final int SMART_TEXT_CALL = 1;
    private static final int SMART_TEXT_SMS = 2;
    private static final int SMART_TEXT_EMAIL = 3;
    private static final int SMART_TEXT_COPY = 4;
    /**
     * Path of the intro popup request, appended to the file domain from DomainConfig.
     */
    private static final String INTRO_POPUP_PATH = "/ReengBackendBiz/popup/intro";
    private static DialogHelper instance;
    private Context appContext;
    /**
     * Holds the dialogs that are still showing: show adds them, and the dismiss listener,
     * unregister and dismissDialogs take them out.
     */
    private final List<Dialog> openDialogs = new ArrayList<>();
    private Activity currentActivity;

    /** The choice made in the call-option dialog. */
    public interface CallOptionListener {
        void onFreeCall(ThreadModel thread);

        void onOutCall(ThreadModel thread);

        void onVideoCall(ThreadModel thread);
    }

    /**
     * Lazy singleton; being synchronized, two threads that call it first still get the same
     * instance.
     */
    public static synchronized DialogHelper getInstance() {
        if (instance == null) instance = new DialogHelper();
        return instance;
    }

    /** Called once by the application. */
    public void init(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.appContext = context.getApplicationContext();
    }

    /** The activity now in front; its dialogs are closed by {@link #unregister}. */
    public void register(Activity activity) {
        currentActivity = activity;
    }

    public void unregister(Activity activity) {
        // An explicit iterator lets it.remove() drop entries while the loop walks the list.
        Iterator<Dialog> it = openDialogs.iterator();
        while (it.hasNext()) {
            Dialog dialog = it.next();
            // Dialogs with no owner are closed as well, along with those owned by the departing
            // activity.
            if (dialog.getOwnerActivity() == activity || dialog.getOwnerActivity() == null) {
                if (dialog.isShowing()) dialog.dismiss();
                it.remove();
            }
        }
        // Cleared only when it is the same activity: if A registers, then B, and A unregisters
        // later, currentActivity stays B.
        if (currentActivity == activity) currentActivity = null;
    }

    /** Closes every dialog this helper opened. */
    public void dismissDialogs() {
        // Walks a copy so that changes to openDialogs made while dialogs are dismissed can't
        // disturb the loop; clear() then empties the list.
        for (Dialog dialog : new ArrayList<>(openDialogs)) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        openDialogs.clear();
    }

    private void show(Activity activity, Dialog dialog) {
        // A missing or finishing activity gets no dialog, and nothing is tracked.
        if (activity == null || activity.isFinishing()) return;
        // The owner is what unregister compares against.
        dialog.setOwnerActivity(activity);
        openDialogs.add(dialog);
        // A dialog has one dismiss listener, so this replaces any set earlier; it removes the
        // dialog however it closes, by the user or by code.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                openDialogs.remove(dialog);
            }
        });
        dialog.show();
    }

    /**
     * A title, a message and up to two buttons. The positive button calls
     * {@code listener.onViewItemAction(view, entry, actionTag)}.
     */
    public void showConfirmDialog(BaseSlidingFragmentActivity activity, String title, String message,
                                  String positiveLabel, String negativeLabel,
                                  OnViewObjectListener listener, Object entry, int actionTag) {
        // Cancelable defaults to true.
        showConfirmDialog(activity, title, message, positiveLabel, negativeLabel, listener, entry, actionTag, true);
    }

    public void showConfirmDialog(BaseSlidingFragmentActivity activity, String title, String message,
                                  String positiveLabel, String negativeLabel,
                                  OnViewObjectListener listener, Object entry, int actionTag, boolean cancelable) {
        show(activity, new PopupDialog(activity, title, message, positiveLabel, negativeLabel, listener,
                entry, actionTag, cancelable));
    }

    /** A confirm dialog with a "don't show again" box; {@code checkListener} gets its state. */
    public void showCheckableDialog(BaseSlidingFragmentActivity activity, String title, String message,
                                    String positiveLabel, String negativeLabel,
                                    OnViewObjectListener listener, Object entry, int actionTag,
                                    boolean cancelable, boolean showCheckBox,
                                    OnBooleanResultListener checkListener) {
        show(activity, new PopupDialog(activity, title, message, positiveLabel, negativeLabel, listener,
                entry, actionTag, cancelable, checkListener, showCheckBox));
    }

    /** A list of items; a tap reports the item's payload and type to {@code listener}. */
    public void showContextMenu(BaseSlidingFragmentActivity activity, String title,
                                ArrayList<ListItem> items, OnViewObjectListener listener) {
        show(activity, new ContextMenuDialog(activity, title, items, listener));
    }

    /**
     * What a tapped phone number (type 1) or e-mail address (type 2) of a message can do: call,
     * text or copy the number; write to or copy the address; copy anything else. The chosen
     * action runs here, then {@code listener} (when there is one) is told of it with the text.
     */
    public void showSmartTextDialog(final BaseSlidingFragmentActivity activity, FragmentManager fragmentManager,
                                    String title, final String text, int type, final OnViewObjectListener listener) {
        // A phone number gets call, SMS and copy; an e-mail address gets e-mail and copy; any
        // other type gets copy only. Every item carries the text as its payload.
        ArrayList<ListItem> items = new ArrayList<>();
        if (type == SmartText.TYPE_PHONE) {
            items.add(new ListItem(activity.getString(R.string.call_now), -1, text, SMART_TEXT_CALL));
            items.add(new ListItem(activity.getString(R.string.smart_text_sms), -1, text, SMART_TEXT_SMS));
        } else if (type == SmartText.TYPE_EMAIL) {
            items.add(new ListItem(activity.getString(R.string.smart_text_email), -1, text, SMART_TEXT_EMAIL));
        }
        items.add(new ListItem(activity.getString(R.string.copy), -1, text, SMART_TEXT_COPY));
        showContextMenu(activity, title, items, new OnViewObjectListener() {
            @Override
            public void onViewItemAction(View view, Object entry, int action) {
                switch (action) {
                    case SMART_TEXT_CALL:
                        // The number is turned into E.164 and URI-encoded, so a leading '+'
                        // survives in the tel: URI; ACTION_DIAL only opens the dialer and places
                        // no call.
                        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(PhoneNumberHelper.getInstance().toE164(text))));
                        try {
                            activity.startActivity(dial);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no app on the device handles the dial intent.
                            activity.showToastRes(R.string.e601_error_but_undefined);
                        }
                        break;
                    case SMART_TEXT_SMS:
                        ActivityNavigator.sendSms(activity, text, "");
                        break;
                    case SMART_TEXT_EMAIL:
                        ActivityNavigator.sendEmail(activity, text);
                        break;
                    default:
                        TextHelper.copyToClipboard(activity, text);
                        activity.showToastRes(R.string.copy_to_clipboard);
                        break;
                }
                // The listener hears of the action only after it has run, with the same action
                // code.
                if (listener != null) listener.onViewItemAction(view, entry, action);
            }
        });
    }

    /**
     * A small player under {@code anchor} that plays the audio file at once: a button pauses and
     * resumes it; closing the popup (or the end of the file) stops it.
     */
    public void show(View anchor, String filePath) {
        // Without an anchor or a path nothing is created.
        if (anchor == null || TextUtils.isEmpty(filePath)) return;
        Context context = anchor.getContext();
        final MediaPlayer player = new MediaPlayer();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        // 8 dp turned into pixels: at density 2.0 this is 16 px of padding.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        final Button toggle = new Button(context);
        toggle.setText(R.string.audio_popup_pause);
        TextView name = new TextView(context);
        name.setText(new File(filePath).getName());
        name.setTextColor(0xFF212121);
        name.setPadding(padding, 0, 0, 0);
        content.addView(toggle);
        content.addView(name);
        // The popup takes focus and closes on a touch outside it, which stops playback through the
        // dismiss listener below.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // Releasing on dismiss frees the player whichever way the popup closes.
        popup.setOnDismissListener(player::release);
        // The button label always names the next action: Play while paused, Pause while playing.
        toggle.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
                toggle.setText(R.string.audio_popup_play);
            } else {
                player.start();
                toggle.setText(R.string.audio_popup_pause);
            }
        });
        try {
            player.setDataSource(filePath);
            // When the file ends the popup closes, and that dismiss releases the player.
            player.setOnCompletionListener(mp -> popup.dismiss());
            // prepare runs synchronously, so a bad path or format throws here, before the popup is
            // shown.
            player.prepare();
            player.start();
            popup.showAsDropDown(anchor);
        } catch (Exception e) {
            // The popup was never shown, so its dismiss listener can't release the player; it is
            // released here instead.
            player.release();
            Toast.makeText(context, R.string.cant_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    /** An overflow menu under {@code anchor}. */
    public void showPopupMenu(View anchor, OnViewObjectListener listener, ArrayList<ListItem> items) {
        if (anchor == null) return;
        OverflowMenuPopup.create(anchor.getContext(), anchor, listener, items).show();
    }

    /** Asks the server for the intro popup {@code ref}; the callback shows it. */
    public void showIntroPopup(ApplicationController app, String ref, HttpCallback callback) {
        // Without an app the stored application context is used, and msisdn and token are then
        // empty strings.
        Context context = app != null ? app : appContext;
        String msisdn = app != null ? app.getAccountManager().getMsisdn() : "";
        String token = app != null ? app.getAccountManager().getToken() : "";
        String timestamp = String.valueOf(TimeHelper.getCurrentTime());
        HttpRequest.getWithContext(context, DomainConfig.getInstance(context).getFileV1Domain(), INTRO_POPUP_PATH)
                .addParam("msisdn", msisdn)
                .addParam("ref", ref)
                .addParam("timestamp", timestamp)
                .addParam("security", SecurityHelper.sign(context, msisdn + ref + token + timestamp, token))
                .setCallback(callback)
                .build();
    }
}
