/*
 * A full-screen, transparent preview of a StickerView snapshot, with back, save, share and vote
 * controls in a footer. On first creation, onViewCreated finds the views, and loadPreview draws
 * the sticker view into an RGB_565 bitmap and asks GuestBookManager for the vote details of
 * stickerPath. The vote callback fills myVote and voteCount and re-enables the vote button. Save
 * and share both use the shared bitmap, which onDestroyView recycles. The host must be a
 * BaseSlidingFragmentActivity, since onAttach casts to it.
 */
package com.jalrolix.mocha.ui.guestbook;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import c.g.b.menu.Logger;

import com.android.editor.sticker.StickerView;
import com.android.editor.sticker.utils.PreviewImageView;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.helper.image.ImageHelper;

public class StickerPreviewDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = StickerPreviewDialog.class.getSimpleName();
    private BaseSlidingFragmentActivity activity;
    private ApplicationController appController;
    private Resources resources;
    private View voteButton, saveButton, shareButton, backButton;
    private PreviewImageView previewImage;
    private GuestBookManager guestBookManager;
    /**
     * Created by loadPreview and read by the save and share handlers. It is recycled and nulled in
     * onDestroyView.
     */
    private Bitmap bitmap;
    /**
     * Both are set only by newInstance as plain fields. The sticker view must already be laid out
     * when the preview is built.
     */
    protected StickerView stickerView;
    protected String stickerPath;
    private ImageView voteIcon;
    private TextView voteCountText;
    /**
     * -1 means not yet known. myVote equal to 1 marks the current user as having voted, and a
     * negative voteCount is displayed as "0".
     */
    private int myVote = -1, voteCount = -1;

    public static StickerPreviewDialog newInstance(StickerView stickerView, String stickerPath) {
        StickerPreviewDialog f = new StickerPreviewDialog();
        f.stickerView = stickerView;
        f.stickerPath = stickerPath;
        return f;
    }

    @Override
    public void dismiss() {
        Logger.log(TAG, "dismiss");
        super.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        appController = (ApplicationController) context.getApplicationContext();
        activity = (BaseSlidingFragmentActivity) context;
        resources = appController.getResources();
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids other than the four footer buttons are ignored.
        switch (v.getId()) {
            case R.id.guest_book_footer_preview_back:
                dismiss();
                break;
            case R.id.guest_book_footer_preview_save:
                // The name is "memory_" plus the current epoch milliseconds plus ".jpg", so saves
                // made in different milliseconds get distinct names.
                String fileName = "memory_" + System.currentTimeMillis() + ".jpg";
                ImageHelper.saveStickerBitmap(activity, fileName, bitmap, appController);
                break;
            case R.id.guest_book_footer_preview_share:
                activity.shareToFacebook(bitmap, resources.getString(R.string.guest_book_share_facebook_title));
                break;
            case R.id.guest_book_footer_preview_vote:
                onVoteClicked();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_preview, container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmap != null) {
            Logger.log(TAG, "bitmap.recycle");
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a marker entry to the saved state. On recreation, onViewCreated sees a non-null
        // bundle and skips building the preview.
        outState.putString("saveState", "save");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                final WindowManager.LayoutParams wlp = window.getAttributes();
                window.setDimAmount(0);
                window.setAttributes(wlp);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preview is built only on first creation and only when a sticker view was supplied;
        // otherwise the views stay unbound.
        if (savedInstanceState == null && stickerView != null) {
            this.guestBookManager = GuestBookManager.getInstance(appController);
            previewImage = (PreviewImageView) view.findViewById(R.id.dialog_preview_image);
            View footer = view.findViewById(R.id.dialog_preview_image_footer);
            backButton = footer.findViewById(R.id.guest_book_footer_preview_back);
            saveButton = footer.findViewById(R.id.guest_book_footer_preview_save);
            voteButton = footer.findViewById(R.id.guest_book_footer_preview_vote);
            shareButton = footer.findViewById(R.id.guest_book_footer_preview_share);
            voteCountText = (TextView) footer.findViewById(R.id.guest_book_footer_preview_vote_text);
            voteIcon = (ImageView) footer.findViewById(R.id.guest_book_footer_preview_vote_icon);
            loadPreview();
            bindButtons();
        }
    }

    private void loadPreview() {
        // Recycles any earlier snapshot before creating a new one.
        if (bitmap != null) {
            bitmap.recycle();
        }
        // The preview's layout params are sized to the manager's page width and content height.
        ViewGroup.LayoutParams params = previewImage.getLayoutParams();
        params.height = guestBookManager.getContentHeight();
        params.width = guestBookManager.getPageWidth();
        // The bitmap matches the sticker view's current size, so a zero width or height makes
        // createBitmap throw. RGB_565 uses 2 bytes per pixel with no alpha; for example, 1080 by
        // 1500 takes about 3.2 MB.
        bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Render the sticker view into the preview bitmap
        stickerView.draw(canvas);
        previewImage.setImageBitmap(bitmap);
        // Voting stays disabled with a neutral icon and a count of "0" until the vote detail
        // callback arrives.
        voteButton.setEnabled(false);
        voteIcon.setColorFilter(ContextCompat
                .getColor(appController, R.color.onmedia_bg_button));
        voteCountText.setText("0");
        guestBookManager.requestVoteDetail(stickerPath, voteListener);
    }

    /**
     * On success, stores the user's vote and the total, then redraws. On error, it only shows a
     * toast, so the vote button remains disabled.
     */
    private GuestBookManager.VoteDetailCallback voteListener = new GuestBookManager.VoteDetailCallback() {
        @Override
        public void onSuccess(int count, int vote) {
            myVote = vote;
            voteCount = count;
            refreshVoteState();
        }

        @Override
        public void onError(int code) {
            activity.showToastRes(R.string.request_send_error);
        }
    };

    /**
     * Enables voting, shows the count (or "0" while it is negative), and tints the icon with the
     * voted colour only when myVote is 1.
     */
    private void refreshVoteState() {
        voteButton.setEnabled(true);
        if (voteCount >= 0) {
            voteCountText.setText(String.valueOf(voteCount));
        } else {
            voteCountText.setText("0");
        }
        if (myVote == 1) {
            voteIcon.setColorFilter(ContextCompat
                    .getColor(appController, R.color.guest_book_vote));
        } else {
            voteIcon.setColorFilter(ContextCompat
                    .getColor(appController, R.color.onmedia_bg_button));
        }
    }

    /**
     * A user who has already voted only gets a toast. Otherwise a loading dialog covers the
     * request, and on success the count is raised locally; 4 becomes 5, and a count still at -1
     * becomes 0.
     */
    private void onVoteClicked() {
        if (myVote == 1) {
            activity.showToastRes(R.string.guest_book_you_voted);
        } else {
            activity.showLoadingWithRes(null, R.string.waiting);
            guestBookManager.voteBook(stickerPath, new GuestBookManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    activity.dismissLoadingDialog();
                    myVote = 1;
                    voteCount++;
                    refreshVoteState();
                }

                @Override
                public void onError(int code) {
                    activity.dismissLoadingDialog();
                    activity.showToastRes(R.string.request_send_error);
                }
            });
        }
    }

    /**
     * All four footer buttons share this dialog's onClick, which tells them apart by id.
     */
    private void bindButtons() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        voteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }
}
