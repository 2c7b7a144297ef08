/*
 * Edits one guest book page on an Android screen. It takes the page that the shared
 * GuestBookManager holds as current, scales each stored sticker from page units onto the on-screen
 * StickerView, and lets the user add, move, restyle or delete text and image stickers and change
 * the background. Each edit is recorded as a StickerAction, either through recordState followed by
 * recordChange or through recordAction; undo and redo move these actions between two stacks and
 * replay them on the StickerView. Saving runs StickerSaveTask, which renders a preview on the UI
 * thread, uploads the preview and any new local images in the background, converts stickers back
 * to page units and passes a new page to the manager. The flags hasChanges and backgroundChanged
 * drive the save button and the confirm dialog shown on back.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.call.AccountManager2;
import app.listener.ModelSelectListener;
import c.g.b.menu.Logger;

import com.android.editor.sticker.BitmapSticker;
import com.android.editor.sticker.Sticker;
import com.android.editor.sticker.StickerView;
import com.android.editor.sticker.TextSticker;
import com.android.editor.sticker.textutils.ColorPickerDialog;
import com.android.editor.sticker.textutils.FontPickerDialog;
import com.android.editor.sticker.textutils.TextEditorDialog;
import com.android.editor.sticker.textutils.TextEditorListener;
import com.android.editor.sticker.utils.StickerAction;
import com.android.editor.sticker.utils.StickerState;
import com.android.editor.sticker.utils.StickerUtils;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.guestbook.EmoSticker;
import com.jalrolix.mocha.database.model.guestbook.GuestBookBackground;
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.database.model.guestbook.GuestBookSticker;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.guestbook.CropActivity;
import com.jalrolix.mocha.ui.guestbook.EmoStickerDialog;
import com.jalrolix.mocha.ui.guestbook.ItemPickerDialog;
import com.jalrolix.mocha.ui.guestbook.StickerPreviewDialog;
import com.jalrolix.mocha.ui.image.ImageLoadTask;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own listener for sticker gestures on the StickerView, for text, font and
 * color results from the text dialogs, for background and emoji picker results, and for every
 * button click.
 */
public class GuestBookEditorActivity extends BaseSlidingFragmentActivity implements
        StickerView.OnStickerOperationListener,
        TextEditorListener,
        ModelSelectListener,
        View.OnClickListener {

    private static final String TAG = GuestBookEditorActivity.class.getSimpleName();

    /**
     * Created with the activity, so its posted runnables run on the main thread; used only to
     * close the screen after a delay when there is no page to edit.
     */
    private Handler handler = new Handler();

    private ApplicationController appController;
    /**
     * The page being edited, as the manager held it when the screen opened; a save builds a new
     * GuestBookPage from it and does not replace this field.
     */
    private GuestBookPage guestBook;
    /**
     * Background data used while editing. onModelSelected writes the chosen path here, and
     * StickerSaveTask puts this object on the page it saves.
     */
    private GuestBookBackground pageInfo;
    private GuestBookManager guestBookManager;
    private Resources resources;
    /**
     * Only the newest save may finish: saveGuestBook cancels any earlier task before starting a
     * new one, and onDestroy cancels the running one.
     */
    private StickerSaveTask saveTask;

    private StickerView stickerView;
    private ImageView backgroundImage;
    private TextView pageNumberView;

    private View actionBarView;
    private ImageView backButton;
    private ImageView addFriendButton;
    private ImageView saveButton;
    private ImageView previewButton;
    private TextView titleText;
    private View threadAvatarLayout;

    private LinearLayout controlParent; // thanh menu nói chung
    private LinearLayout textControlParent; // menu riêng cho dán chữ

    private View changeThemeButton;
    private View addImageButton;
    private View addTextButton;
    private View addStickerButton;
    private View undoButton;
    private View redoButton;
    private View editButton;
    private View boldButton;
    private View italicButton;
    private View underlineButton;
    private View fontButton;
    private View colorButton;
    private ImageView undoImage;
    private ImageView redoImage;

    private Animation slideDownAnim, slideUpAnim;
    private boolean actionBarVisible = true;

    /**
     * Multiplies stored page coordinates into screen pixels when stickers are drawn. Example: page
     * height 2480 and content height 1240 give 0.5, so a stored width of 400 becomes 200 px.
     */
    private float screenToPageScale;
    /**
     * The inverse factor, used when saving to turn screen pixels back into page units. With the
     * numbers above it is 2, so 200 px is saved as 400.
     */
    private float pageToScreenScale;
    private boolean hasChanges = false;
    private boolean backgroundChanged = false;
    /**
     * Snapshot of a sticker taken just before an edit. recordChange pairs it with the state after
     * the edit and then sets it back to null, so each snapshot backs at most one recorded change.
     */
    private StickerState lastState;

    /**
     * Newest action at the tail. Each newly recorded action empties redoStack, so a redo can only
     * follow an undo.
     */
    private LinkedList<StickerAction> undoStack = new LinkedList<>();
    /**
     * Holds undone actions, with the most recently undone one at the head.
     */
    private LinkedList<StickerAction> redoStack = new LinkedList<>();

    /**
     * Cropped images and preview JPEGs made during this session, deleted in onDestroy. A set, so a
     * path added twice is stored once.
     */
    private HashSet<String> tempFilePaths = new HashSet<>();

    @Override
    public void onTextEdited(@NonNull String text, StickerAction.ActionType type) {
        if (type == StickerAction.ActionType.ADD) {
            // dán chữ mới
            TextSticker textSticker = new TextSticker(this);
            textSticker.setText(text);
            textSticker.updateLayout();
            textSticker.setPosition(
                    guestBookManager.getHalfWidth() - textSticker.getWidth() / 2,
                    guestBookManager.getHalfHeight() - textSticker.getHeight() / 2);

            stickerView.addSticker(textSticker);
            recordAction(textSticker, StickerAction.ActionType.ADD);

            // Switches to the text menu when the view's current sticker is a text sticker.
            updateControlVisibility(stickerView.getCurrentSticker());
        } else {
            // sửa nội dung chữ đang có
            Sticker selected = stickerView.getCurrentSticker();
            if (selected != null && selected instanceof TextSticker){
                // Snapshot the old text before changing it, so recordChange can store both sides.
                // The -1 is the flip direction passed for every edit that is not a flip.
                recordState(selected, -1);

                TextSticker textSticker = (TextSticker)selected;
                textSticker.setText(text);
                textSticker.updateLayout();
                stickerView.invalidate();

                recordChange(selected, StickerAction.ActionType.CHANGE_TEXT);
            }
        }
    }

    @Override
    public void onFontSelected(@NonNull String font) {
        // thay đổi font chữ
        Sticker selected = stickerView.getCurrentSticker();
        if (selected != null && selected instanceof TextSticker){
            recordState(selected, -1);

            TextSticker textSticker = (TextSticker)selected;
            textSticker.setFont(font);
            textSticker.updateLayout();
            stickerView.invalidate();

            recordChange(selected, StickerAction.ActionType.CHANGE_TEXT_LAYER);
        }
    }

    @Override
    public void onColorSelected(int color) {
        // set lại màu chữ
        Sticker selected = stickerView.getCurrentSticker();
        if (selected != null && selected instanceof TextSticker){
            recordState(selected, -1);

            TextSticker textSticker = (TextSticker)selected;
            textSticker.setTextColor(color);
            stickerView.invalidate();

            recordChange(selected, StickerAction.ActionType.CHANGE_TEXT_LAYER);
        }
    }

    @Override
    public void onStickerClicked(Sticker sticker) {
        Logger.debug(TAG, "onStickerClicked");
    }

    @Override
    public void onStickerDragFinished(Sticker sticker) {
        // sticker kết thúc move
        Logger.debug(TAG, "onStickerDragFinished");
        recordChange(sticker, StickerAction.ActionType.MOVE);
    }

    @Override
    public void onStickerZoomFinished(Sticker sticker) {
        Logger.debug(TAG, "onStickerZoomFinished");
        recordChange(sticker, StickerAction.ActionType.SCALE);
    }

    @Override
    public void onStickerRotateFinished(Sticker sticker) {
        Logger.debug(TAG, "onStickerRotateFinished");
        recordChange(sticker, StickerAction.ActionType.ROTATE);
    }

    @Override
    public void onStickerBringToFront(Sticker sticker) {
        Logger.debug(TAG, "onStickerBringToFront");
        if (lastState != null) {
            StickerState newState = new StickerState();

            StickerAction action = new StickerAction();
            action.setSticker(sticker);
            action.setActionType(StickerAction.ActionType.BRING_TO_TOP);
            action.setOldState(lastState);
            action.setNewState(newState);

            undoStack.addLast(action);

            // clear hết những thứ đã undo trước đó
            redoStack.clear();

            hasChanges = true;
            updateButtons();
        }
    }

    @Override
    public void onStickerDoubleTapped(Sticker sticker) {
        Logger.debug(TAG, "onDoubleTapped: double tap will be with two click");
    }

    @Override
    public void onStickerDeleted(Sticker sticker) {
        Logger.debug(TAG, "onStickerDeleted");
        recordAction(sticker, StickerAction.ActionType.DELETE);

        updateControlVisibility(sticker);
    }

    /**
     * Exactly one of the two menus is shown at a time. The text menu appears only when a text
     * sticker is given; null or an image sticker shows the main menu.
     */
    private void updateControlVisibility(Sticker selected) {
        if (selected != null && selected instanceof TextSticker) {
            // nếu đang chọn control là text -> show menu text
            controlParent.setVisibility(View.GONE);
            textControlParent.setVisibility(View.VISIBLE);
        } else {
            // nếu đang không chọn control nào thì show menu chính
            controlParent.setVisibility(View.VISIBLE);
            textControlParent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStickerOutSideClicked() {
        // click vào bên ngoài -> bỏ focus control
        Logger.debug(TAG, "onStickerOutSideClicked: ");

        updateControlVisibility(null);

        actionBarVisible = !actionBarVisible;
        animateActionBar();
    }

    @Override
    public void onDismissEditor() {
        Logger.debug(TAG, "onDismissEditor");
    }

    /**
     * Called from bindViews during onCreate, before the first layout pass, so the changed width
     * and height are already in place when the view is first measured.
     */
    private void resizeStickerView() {
        ViewGroup.LayoutParams params = stickerView.getLayoutParams();
        params.width = guestBookManager.getPageWidth();
        params.height = guestBookManager.getContentHeight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_book_editor);

        setStatusBarTheme(true);

        appController = (ApplicationController) getApplicationContext();
        guestBookManager = GuestBookManager.getInstance(appController);
        resources = getResources();

        bindViews();

        loadGuestBook(savedInstanceState);

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancelling means the task's onPostExecute will not run, so no page is saved and no
        // dialog is touched after the activity is gone.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

        if (!tempFilePaths.isEmpty()) {
            // trước khi đóng thì xoá sạch hết file tạm
            FileUtils.deleteFiles(tempFilePaths);
        }

        System.gc();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    private void loadGuestBook(Bundle savedInstanceState) {
        // trước đó đã chọn page editable  và lưu giữ ở manager
        guestBook = guestBookManager.getCurrentPage();
        if (guestBook == null || guestBook.getBackground() == null) {
            showToastRes(R.string.e601_error_but_undefined);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 1000);
            return;
        }

        initPage();
    }

    private void chooseContact() {
        // The value 37 is sent as the action_type extra and is also the request code;
        // onActivityResult reads contact_number back under that same code.
        String guestBookId = guestBook.getBookId();
        int pageId = guestBook.getPageId();
        int actionType = 37;

        Intent intent = new Intent(this, ChooseContactActivity.class);
        intent.putExtra("action_type", actionType);
        intent.putExtra("guest_book_id", guestBookId);
        intent.putExtra("guest_book_page_id", pageId);

        startIntentForResult(intent, 37, true);
    }

    /**
     * initScale must run before drawStickers, because every stored position and size is multiplied
     * by screenToPageScale. A page without a background would get 1476 x 2480 defaults.
     */
    private void initPage() {
        if (guestBook.getBackground() == null) {
            // tạo mới 1 trang trắng
            pageInfo = new GuestBookBackground();
            pageInfo.setWidth(1476.0F);
            pageInfo.setHeight(2480.0F);
        } else pageInfo = new GuestBookBackground(guestBook.getBackground());

        initScale();

        loadBackground();

        refreshPageInfo();

        drawStickers();

        updatePageNumber();
    }

    private void initScale() {

        float defaultHeight = 2480.0F;
        if (pageInfo != null && pageInfo.getHeight() > 0) {
            defaultHeight = pageInfo.getHeight();
        }

        float screenHeight = guestBookManager.getContentHeight();
        screenToPageScale = screenHeight / defaultHeight;
        pageToScreenScale = defaultHeight / screenHeight;
        Logger.debug(TAG, "initScaleValue: " + screenToPageScale + " --- " + pageToScreenScale);
    }

    private void updatePageNumberSize() {
        // The badge is a square. Example: page width 720 gives 36 px sides and 21.6 px text;
        // content height 1200 gives 18 px right and bottom margins.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pageNumberView.getLayoutParams();

        // số trang chiếm width = 0.05 màn
        double widthScreen = guestBookManager.getPageWidth();
        int size = (int)(widthScreen*0.05);

        // lề phải và lề dưới = 0.015 chiều cao màn
        int margin = (int)((float)guestBookManager.getContentHeight()*0.015f);

        params.width = size;
        params.height = size;
        params.setMargins(0, 0, margin, margin);

        pageNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.6f);
    }

    private void updatePageNumber() {
        // Page numbers below zero hide both badge and title, 0 is the cover and gets the cover
        // title without a badge, and positive numbers show the badge and a formatted title.
        if (guestBook.getPageNumber() < 0) {
            // hiện tại chưa chọn page nào để edit
            pageNumberView.setVisibility(View.GONE);
            titleText.setText("");
        } else {
            if (guestBook.getPageNumber() == 0) {
                // page lớn bìa
                pageNumberView.setVisibility(View.GONE);
                titleText.setText(resources.getString(R.string.guest_book_page_cover));
            } else {
                // page nhỏ có page_number
                pageNumberView.setVisibility(View.VISIBLE);
                pageNumberView.setText(String.valueOf(guestBook.getPageNumber()));
                updatePageNumberSize();

                titleText.setText(String.format(
                        resources.getString(R.string.guest_book_page_number),
                        guestBook.getPageNumber()));
            }
        }
    }

    private void loadBackground() {
        // With no background path, a transparent drawable is shown, and Glide's clear cancels any
        // request still aimed at the view so an earlier background cannot load over it. Otherwise
        // the path is turned into a full URL and loaded.
        if (TextUtils.isEmpty(pageInfo.getBackgroundPath())) {
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(appController,
                    R.drawable.transparent));
            Glide.with(appController).clear(backgroundImage);
        } else {
            String backgroundUrl = DomainConfig.getInstance(appController).buildFileUrl(pageInfo.getBackgroundPath());
            ImageLoader.getInstance(this).displayImage(backgroundImage, backgroundUrl);
        }
    }

    private void drawStickers() {
        // Rebuilds the StickerView from the stored stickers in list order. Each size is scaled,
        // then raised to the manager's minimum; for example, a stored width of 60 at scale 0.5
        // gives 30, which becomes 48 if the minimum is 48. Loading is not an edit, so the undo
        // stack is left alone and hasChanges ends false.
        int minSize = guestBookManager.getGuestMinSize();
        ArrayList<GuestBookSticker> stickers = guestBook.getStickers();
        String defaultFont = guestBook.getDefaultStyle().getFont();
        String defaultColor = guestBook.getDefaultStyle().getColor();
        if (stickers != null) {
            for (final GuestBookSticker sticker : stickers) {
                float degree = StickerUtils.toDegree(sticker.getRotation());

                // kích thước và điểm nổi trên page gốc -> kích thước và vị trí trên page hiện tại
                int newWidth = (int) (sticker.getWidth() * screenToPageScale);
                int newHeight = (int) (sticker.getHeight() * screenToPageScale);

                if (newWidth < minSize) newWidth = minSize;
                if (newHeight < minSize) newHeight = minSize;

                Logger.debug(TAG, "drawSticker: " + newWidth +" --- " + newHeight);

                if ("text".equals(sticker.getType())) {
                    // Text stickers whose font or color is null use the page's default style.
                    String font = sticker.getFont() == null ? defaultFont : sticker.getFont();

                    String color = sticker.getColor() == null ? defaultColor : sticker.getColor();

                    final TextSticker textSticker = new TextSticker(
                            appController,
                            newWidth,
                            newHeight);
                    textSticker.setRotation(degree);
                    // Stored x and y are the top-left corner, which StickerSaveTask derives from
                    // the centre point; they are scaled like the size.
                    textSticker.setPosition((int) (sticker.getX() * screenToPageScale),
                            (int) (sticker.getY() * screenToPageScale));
                    textSticker.setWidth(newWidth);
                    textSticker.setHeight(newHeight);
                    textSticker.setText(sticker.getText());
                    textSticker.setTextStyle(font,
                            StickerUtils.parseColor(color),
                            sticker.getBold(),
                            sticker.getItalic(),
                            sticker.getUnderline());
                    textSticker.updateLayout();

                    stickerView.addSticker(textSticker);
                } else {
                    // Image stickers are added at once without a bitmap. The callback fills in the
                    // bitmap and redraws when the download finishes; on failure nothing is done
                    // and the sticker keeps its src.
                    final BitmapSticker imageSticker = new BitmapSticker(this, null, newWidth, newHeight);
                    imageSticker.setRotation(degree);
                    imageSticker.setPosition((int) (sticker.getX() * screenToPageScale), (int) (sticker.getY() * screenToPageScale));
                    imageSticker.setWidth(newWidth);
                    imageSticker.setHeight(newHeight);
                    imageSticker.setSrc(sticker.getSrc());
                    stickerView.addSticker(imageSticker);

                    String imageUrl = DomainConfig.getInstance(appController).buildFileUrl(imageSticker.getSrc());
                    ImageLoader.getInstance(this).loadImage(imageUrl, newWidth, newHeight, new ImageLoadTask.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            Logger.debug(TAG, "onLoadingComplete: " + stickerView.getWidth() + " --" + stickerView.getHeight());

                            imageSticker.setBitmap(bitmap);
                            stickerView.invalidate();
                        }

                        @Override
                        public void onLoadStarted() {

                        }

                        @Override
                        public void onLoadFailed(String url, GlideException e) {

                        }
                    });
                }
            }
        }

        updateControlVisibility(stickerView.getCurrentSticker());

        // Adding stored stickers counts as loading, so the save button starts disabled.
        hasChanges = false;

        updateButtons();
    }

    private void bindViews() {
        stickerView = (StickerView) findViewById(R.id.editor_sticker_view);
        backgroundImage = (ImageView) findViewById(R.id.editor_sticker_background);
        pageNumberView = (TextView) findViewById(R.id.editor_sticker_page_number);

        actionBarView = findViewById(R.id.editor_action_bar);
        controlParent = (LinearLayout) findViewById(R.id.editor_control_parent);
        textControlParent = (LinearLayout) findViewById(R.id.editor_control_text);

        backButton = (ImageView) actionBarView.findViewById(R.id.ab_back_btn);
        addFriendButton = (ImageView) actionBarView.findViewById(R.id.ab_add_friend_btn);
        saveButton = (ImageView) actionBarView.findViewById(R.id.ab_save_btn);
        previewButton = (ImageView) actionBarView.findViewById(R.id.ab_preview_btn);
        titleText = (TextView) actionBarView.findViewById(R.id.ab_title);
        threadAvatarLayout = actionBarView.findViewById(R.id.ab_thread_avatar_layout);
        CircleImageView threadAvatarImage = (CircleImageView) actionBarView.findViewById(R.id.ab_thread_avatar);
        TextView threadAvatarText = (TextView) actionBarView.findViewById(R.id.ab_thread_avatar_text);

        // Each control is looked up inside its own menu bar, since the two bars are shown and
        // hidden as whole groups.
        changeThemeButton = controlParent.findViewById(R.id.editor_control_change_theme);
        addImageButton = controlParent.findViewById(R.id.editor_control_add_image);
        addTextButton = controlParent.findViewById(R.id.editor_control_add_text);
        addStickerButton = controlParent.findViewById(R.id.editor_control_add_sticker);
        undoButton = controlParent.findViewById(R.id.editor_control_undo);
        redoButton = controlParent.findViewById(R.id.editor_control_redo);
        undoImage = (ImageView) controlParent.findViewById(R.id.editor_control_undo_image);
        redoImage = (ImageView) controlParent.findViewById(R.id.editor_control_redo_image);

        editButton = textControlParent.findViewById(R.id.editor_control_edit);
        boldButton = textControlParent.findViewById(R.id.editor_control_bold);
        italicButton = textControlParent.findViewById(R.id.editor_control_italic);
        underlineButton = textControlParent.findViewById(R.id.editor_control_underline);
        fontButton = textControlParent.findViewById(R.id.editor_control_font);
        colorButton = textControlParent.findViewById(R.id.editor_control_color);

        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);

        resizeStickerView();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        threadAvatarLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        stickerView.setOnStickerOperationListener(this);

        changeThemeButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addStickerButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);

        setupAnimations();
    }

    private void openContactDetail() {
        // Opens the owner's profile when the page's number is the user's own. Otherwise it tries
        // three sources in turn: a phone book contact with a number id (type 1), stored info for a
        // non-contact (type 3), and finally the raw number (type 1).
        String contactNumber = guestBook.getContactNumber();
        AccountManager2 accountBusiness = appController.getAccountManager();
        if (contactNumber != null && contactNumber.equals(accountBusiness.getMyNumber())) {
            ActivityNavigator.openProfile(this);
        } else {
            Intent intent = new Intent(this, ContactDetailActivity.class);
            Bundle bundle = new Bundle();
            //find in contact
            Contact contact = appController.getPhoneBook().getContactFromNumber(contactNumber);
            ContactInfo2 contactInfo = null;
            if (contact != null && contact.getNumberId() != null) {
                bundle.putInt("CONTACT_DETAIL_TYPE", 1);
                bundle.putString("number_id", contact.getNumberId());
            } else {
                //find in NonContact
                contactInfo = appController.getSchedulerHelper().getContactInfo(contactNumber);
                if (contactInfo != null) {
                    bundle.putInt("CONTACT_DETAIL_TYPE", 3);
                    bundle.putString("name", contactInfo.getName());
                    bundle.putString("STRANGER_PHONE_NUMBER", contactInfo.getPhoneNumber());
                    bundle.putString("lc_avatar", contactInfo.getAvatar());
                } else {
                    // không xác định được danh bạ
                    bundle.putInt("CONTACT_DETAIL_TYPE", 1);
                    bundle.putString("number", contactNumber);
                }
            }
            intent.putExtras(bundle);
            startIntent(intent, true);
        }
    }

    /**
     * Takes a View argument, the signature used for a layout onClick handler. Flips the
     * StickerView's lock flag.
     */
    public void testLock(View v) {
        stickerView.setLocked(!stickerView.isLocked());
    }

    public void testRemove(View v) {
        // The toast text depends on whether removeCurrentSticker reports that a sticker was
        // removed.
        if (stickerView.removeCurrentSticker()) {
            Toast.makeText(this, "Remove current Sticker successfully!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Remove current Sticker failed!", Toast.LENGTH_SHORT).show();
        }
    }

    public void testRemoveAll(View v) {
        stickerView.removeAllStickers();
    }

    /**
     * Empties the StickerView in the same way as testRemoveAll; neither call touches the undo
     * stacks.
     */
    public void reset(View v) {
        stickerView.removeAllStickers();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_preview_btn:
                // The view's focus is cleared first, just as saveGuestBook does before a preview
                // is drawn.
                stickerView.clearFocus();

                StickerPreviewDialog.newInstance(stickerView, guestBook.getBookId()).show(getSupportFragmentManager(), TAG);
                break;
            case R.id.ab_save_btn:
                saveGuestBook(false);
                break;
            case R.id.ab_back_btn:
                onBackPressed();
                break;
            case R.id.ab_add_friend_btn:
                chooseContact();
                break;

            case R.id.ab_thread_avatar_layout:
                openContactDetail();
                break;

            case R.id.editor_control_change_theme:
                showThemePicker();
                break;
            case R.id.editor_control_add_image:
                // When storage permission is missing, it is requested with code 15 and the picker
                // is not opened here; onRequestPermissionsResult opens it once the permission is
                // granted.
                if (PermissionUtils.isPermissionDenied(appController, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtils.requestSinglePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 15);
                    break;
                }
                pickImage();
                break;
            case R.id.editor_control_add_text:
                TextEditorDialog.newInstance("",
                        StickerAction.ActionType.ADD,
                        resources.getString(R.string.ok),
                        resources.getString(R.string.cancel),
                        resources.getString(R.string.guest_book_enter_content)).show(getSupportFragmentManager(), TAG);
                break;
            case R.id.editor_control_add_sticker:
                showStickerPicker();
                break;
            case R.id.editor_control_undo:
                undo();
                break;
            case R.id.editor_control_redo:
                redo();
                break;
            case R.id.editor_control_edit:
                editText();
                break;
            case R.id.editor_control_bold:
                toggleTextStyle(1);
                break;
            case R.id.editor_control_italic:
                toggleTextStyle(2);
                break;
            case R.id.editor_control_underline:
                toggleTextStyle(3);
                break;
            case R.id.editor_control_font:
                showFontPicker();
                break;
            case R.id.editor_control_color:
                showColorPicker();
                break;
        }
    }

    @Override
    public void onModelChosen(EmoSticker model) {
        Logger.debug(TAG, "onEmoItemSelected: " + model.getPath());

        int width = guestBookManager.getItemDefaultSize();
        int height = guestBookManager.scaleByRatio(model.getWidth(), model.getHeight());

        final BitmapSticker imageSticker = new BitmapSticker(this, null, width, height);


        imageSticker.setPosition(
                guestBookManager.getHalfWidth() - width / 2,
                guestBookManager.getHalfHeight() - height / 2);
        stickerView.addSticker(imageSticker);
        recordAction(imageSticker, StickerAction.ActionType.ADD);

        String emoUrl = DomainConfig.getInstance(appController).buildFileUrl(model.getPath());
        imageSticker.setSrc(model.getPath());
        ImageLoader.getInstance(this).loadImage(emoUrl, model.getWidth(), model.getHeight(),
                new ImageLoadTask.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        Logger.debug(TAG, "onLoadingComplete: ");

                        imageSticker.setBitmap(bitmap);
                        stickerView.invalidate();
                    }

                    @Override
                    public void onLoadStarted() {

                    }

                    @Override
                    public void onLoadFailed(String url, GlideException e) {

                    }
                });
    }

    @Override
    public void onModelSelected(GuestBookBackground model) {
        Logger.debug(TAG, "onBackgroundItemSelected: " + model.getBackgroundPath());

        pageInfo.setBackgroundPath(model.getBackgroundPath());

        backgroundChanged = true;

        loadBackground();
        updateButtons();
    }

    @Override
    public void onBackPressed() {
        if (backgroundChanged || hasChanges) {
            ConfirmDialog dialog = new ConfirmDialog(this, true);
            dialog.setTitle(null);
            dialog.setMessage(resources.getString(R.string.guest_book_confirm_close_editor));
            dialog.setNegativeText(resources.getString(R.string.no));
            dialog.setPositiveText(resources.getString(R.string.yes));
            dialog.setNegativeListener(new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    finish();
                }
            });
            dialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object data) {
                    saveGuestBook(true);
                }
            });
            dialog.show();
        } else
            super.onBackPressed();
    }

    /**
     * Focus is cleared before the task's onPreExecute draws the preview. Cancelling the earlier
     * task prevents its onPostExecute from running, so only the newest task can submit a page.
     */
    private void saveGuestBook(boolean exitOnSuccess) {
        stickerView.clearFocus();

        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

        saveTask = new StickerSaveTask(exitOnSuccess);
        saveTask.execute();
    }

    /**
     * Works in three phases. onPreExecute on the UI thread takes the sticker list and renders the
     * preview. doInBackground uploads the preview and new local images and converts each sticker
     * into page units. onPostExecute on the UI thread builds the page and calls the manager's
     * savePage.
     */
    private class StickerSaveTask extends AsyncTask<Void, Void, Void> {

        private List<Sticker> stickers;
        private ArrayList<GuestBookSticker> stickerDataList;
        private String previewPath;
        private File previewFile;
        private Bitmap previewBitmap;
        private boolean finishOnSave;
        /**
         * Set when the preview upload or any new image upload returns an empty src; onPostExecute
         * then shows an error and saves nothing.
         */
        private boolean uploadFailed;

        public StickerSaveTask(boolean finish) {
            finishOnSave = finish;
            uploadFailed = false;
        }

        @Override
        protected void onPreExecute() {
            showLoadingWithRes(null, R.string.waiting);
            stickers = stickerView.getStickers();
            // The preview is drawn here too, since the view may only be drawn on the UI thread.
            previewFile = newPreviewFile();
            previewBitmap = drawPreview();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stops right after a failed preview upload, leaving stickerDataList null. Otherwise
            // it converts stickers in the view's list order, giving them 1-based index values.
            long time = System.currentTimeMillis();

            previewPath = uploadPreview(previewFile, previewBitmap);
            if (TextUtils.isEmpty(previewPath)) {
                uploadFailed = true;
                return null;
            }

            stickerDataList = new ArrayList<>();

            int index = 1;
            for (Sticker sticker : stickers) {
                GuestBookSticker stickerData = new GuestBookSticker();
                stickerData.setIndex(index);
                // The current angle is rounded with StickerUtils.round using 3.
                stickerData.setRotation(StickerUtils.round(sticker.getCurrentAngle(), 3));

                Logger.debug(TAG, "with-height: " + sticker.getWidth() + "***" + sticker.getHeight());

                // Example: a 200 px wide sticker at factor 2.0 is saved as 400 page units.
                stickerData.setWidth(sticker.getWidth() * pageToScreenScale);
                stickerData.setHeight(sticker.getHeight() * pageToScreenScale);

                PointF location = sticker.getCenterPoint();
                Logger.debug(TAG, "x,y: " + location.x + "***" + location.y);
                Logger.debug(TAG, "scale: " + pageToScreenScale + " screen height: " + guestBookManager.getContentHeight());

                // đổi vị trí góc trên trái trên màn về kích thước của page gốc
                float locationX = (location.x - sticker.getWidth() / 2) * pageToScreenScale;
                float locationY = (location.y - sticker.getHeight() / 2) * pageToScreenScale;

                stickerData.setX(locationX);
                stickerData.setY(locationY);

                if (sticker instanceof BitmapSticker) {
                    stickerData.setType("image");
                    BitmapSticker imageSticker = (BitmapSticker) sticker;
                    // Only images that have a local path and no src are uploaded. The returned src
                    // is stored on the sticker, so a later save sends the same src without
                    // uploading again. After a failed upload the loop goes on, but uploadFailed
                    // stops the save.
                    if (TextUtils.isEmpty(imageSticker.getSrc())
                            && !TextUtils.isEmpty(imageSticker.getLocalPath())) {
                        // mới thêm
                        File imageFile = new File(imageSticker.getLocalPath());

                        String uploadSrc = guestBookManager.uploadFile(imageFile);
                        if (TextUtils.isEmpty(uploadSrc)) {
                            uploadFailed = true;
                            Logger.debug(TAG, "upload Fail -> return ????");
                        } else {
                            imageSticker.setSrc(uploadSrc);
                        }
                    }
                    String src = imageSticker.getSrc();
                    stickerData.setSrc(src);
                } else {
                    // Any sticker that is not a BitmapSticker is cast to TextSticker and saved
                    // with its text and full style.
                    stickerData.setType("text");
                    TextSticker textSticker = (TextSticker) sticker;
                    stickerData.setText(textSticker.getText());
                    stickerData.setFont(textSticker.getFont());
                    stickerData.setColor(StickerUtils.colorToString(textSticker.getColor()));
                    stickerData.setBold(textSticker.getBold());
                    stickerData.setItalic(textSticker.getItalic());
                    stickerData.setUnderline(textSticker.getUnderline());
                }

                index++;

                stickerDataList.add(stickerData);
            }

            Logger.debug(TAG, "process save take: " + (System.currentTimeMillis() - time));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (uploadFailed || TextUtils.isEmpty(previewPath)) {
                dismissLoadingDialog();
                showToastRes(R.string.e601_error_but_undefined);
                return;
            }

            final GuestBookPage page = new GuestBookPage(guestBook);
            page.setBackground(pageInfo);
            page.setStickers(stickerDataList);
            page.setPreview(previewPath);

            guestBookManager.savePage(page, new GuestBookManager.SaveCallback() {
                @Override
                public void onError(String s) {
                    dismissLoadingDialog();
                    showToastWithDuration(s, Toast.LENGTH_LONG);
                }

                @Override
                public void onSuccess(String s) {
                    hasChanges = false;
                    backgroundChanged = false;

                    dismissLoadingDialog();
                    showToastWithDuration(s, Toast.LENGTH_LONG);

                    updateButtons();

                    // set lại page đang chỉnh sửa
                    guestBookManager.setCurrentPageEditor(page);
                    // báo cho màn update
                    guestBookManager.setModified(true);

                    if (finishOnSave) {
                        finish();
                    }
                }
            });
        }
    }

    private void refreshPageInfo() {
    }

    /**
     * Backgrounds are requested only while the manager's list is empty; after a successful load
     * the picker opens with the fetched list. A chosen background is applied in onModelSelected.
     */
    private void showThemePicker() {
        if (guestBookManager.getBackgrounds().isEmpty()) {
            showLoadingWithRes(null, R.string.waiting);
            guestBookManager.requestBackgrounds(new GuestBookManager.LoadCallback() {
                @Override
                public void onError(int code) {
                    dismissLoadingDialog();
                    showToastRes(R.string.e601_error_but_undefined);
                }

                @Override
                public void onSuccess() {
                    dismissLoadingDialog();
                    ItemPickerDialog.newInstance(guestBookManager.getBackgrounds()).show(getSupportFragmentManager(), TAG);
                }
            });
        } else ItemPickerDialog.newInstance(guestBookManager.getBackgrounds()).show(getSupportFragmentManager(), TAG);
    }

    /**
     * Same lazy loading as the theme picker, with the manager's sticker list and the emoji dialog.
     * A chosen emoji is added in onModelChosen.
     */
    private void showStickerPicker() {
        if (guestBookManager.getStickers().isEmpty()) {
            showLoadingWithRes(null, R.string.waiting);
            guestBookManager.requestStickers(new GuestBookManager.LoadCallback() {
                @Override
                public void onError(int code) {
                    dismissLoadingDialog();
                    showToastRes(R.string.e601_error_but_undefined);
                }

                @Override
                public void onSuccess() {
                    dismissLoadingDialog();
                    EmoStickerDialog.newInstance(guestBookManager.getStickers()).show(getSupportFragmentManager(), TAG);
                }
            });
        } else
            EmoStickerDialog.newInstance(guestBookManager.getStickers()).show(getSupportFragmentManager(), TAG);
    }

    /**
     * First step of adding a photo. The picker result comes back under 1016, which opens the
     * cropper; the cropper result comes back under 1018 and reaches handleCropResult.
     */
    private void pickImage() {
        Intent intent = new Intent(getApplicationContext(), ImageBrowserActivity.class);
        intent.putExtra("param_action", "action.SIMPLE_PICK");
        intent.putExtra("path_root", "/");
        intent.putExtra("accept_text", getResources().getString(R.string.action_done));
        intent.putExtra("show_take_and_gallery", 0);

        intent.putExtra("crop_size", 0);
        setActivityForResult(true);
        startActivityForResult(intent, 1016);
    }

    /**
     * Opens the editor filled with the selected sticker's text under CHANGE_TEXT, so the result
     * takes the edit branch of onTextEdited. Nothing happens unless a text sticker is selected.
     */
    private void editText() {
        Sticker selected = stickerView.getCurrentSticker();
        if (selected != null && selected instanceof TextSticker){
            TextSticker existTextSticker = (TextSticker)selected;
            TextEditorDialog.newInstance(existTextSticker.getText(),
                    StickerAction.ActionType.CHANGE_TEXT,
                    resources.getString(R.string.ok),
                    resources.getString(R.string.cancel),
                    resources.getString(R.string.guest_book_enter_content)).show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * The output file name carries the current time in milliseconds. The cropper receives the
     * output path and returns it as an extra, and handleCropResult reads it from there.
     */
    private void openCropper(String filePath) {
        File outputFile = new File(
                AppConstants.StoragePaths.ROOT_PATH + "/.cpthumbs",
                "/guest_book_" + System.currentTimeMillis() + ".png");

        Logger.debug(TAG, "filePath:" + filePath + " -- " + outputFile.getPath());

        Intent cropIntent = new Intent(this, CropActivity.class);
        cropIntent.putExtra("file_path", filePath);
        cropIntent.putExtra("file_output_path", outputFile.getPath());

        startActivityForResult(cropIntent, 1018);
    }

    /**
     * Save is enabled when the background changed, or when the edits since the last save or load
     * are not saved yet.
     */
    private void updateButtons(){
        // định dạng page đã chọn thay đổi so với ảnh gốc
        // hoặc có thao tác trên page
        if (backgroundChanged || hasChanges) {
            saveButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
            saveButton.setEnabled(true);
        } else {
            saveButton.setColorFilter(ContextCompat.getColor(this, R.color.gray_light));
            saveButton.setEnabled(false);
        }

        if (undoStack.isEmpty()){
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.undo_disable));
            undoButton.setEnabled(false);
        }else{
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.undo_enable));
            undoButton.setEnabled(true);
        }

        if (redoStack.isEmpty()){
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.undo_disable));
            redoButton.setEnabled(false);
        }else{
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.undo_enable));
            redoButton.setEnabled(true);
        }
    }

    /**
     * Slide down shows the bar as the animation starts, and slide up hides it only once the
     * animation ends, so the bar stays visible while it moves in either direction.
     */
    private void setupAnimations(){
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                actionBarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionBarView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Callers set actionBarVisible first; this method only plays the animation that matches the
     * new value.
     */
    private void animateActionBar(){
        if (actionBarVisible){
            actionBarView.startAnimation(slideDownAnim);
        }else{
            actionBarView.startAnimation(slideUpAnim);
        }
    }

    /**
     * Captures the full state before an edit: size, flip direction, matrix, rotation, and for text
     * stickers the text and style. A new call replaces any snapshot that was never used.
     */
    private void recordState(Sticker sticker, int flipDirection){
        lastState = new StickerState();
        lastState.setWidth(sticker.getWidth());
        lastState.setHeight(sticker.getHeight());
        lastState.setDirection(flipDirection);
        lastState.setMatrix(sticker.getMatrix());
        lastState.setRotation(sticker.getRotation());

        if (sticker instanceof TextSticker){
            TextSticker textSticker = (TextSticker)sticker;
            lastState.setText(textSticker.getText());
            lastState.setTextStyle(textSticker.getFont(),
                    textSticker.getColor(),
                    textSticker.getBold(),
                    textSticker.getItalic(),
                    textSticker.getUnderline());
        }
    }

    @Override
    public void onStickerBeginChange(Sticker sticker, int directionFlipped) {
        Logger.debug(TAG, "onStickerBeginChange: " + directionFlipped + " isShowActionBar: " + actionBarVisible);
        recordState(sticker, directionFlipped);

        updateControlVisibility(sticker);

        if (actionBarVisible) {
            actionBarVisible = false;
            animateActionBar();
        }
    }

    /**
     * Takes the newest action from the tail and puts it at the head of redoStack. Example: after
     * A, B, C and two undos, undoStack holds A and redoStack holds B then C, so the next redo
     * replays B. hasChanges becomes true even if the page is back to its saved state.
     */
    private void undo() {
        if (!undoStack.isEmpty()) {
            // lấy hành động gần nhất ra
            StickerAction action = undoStack.pollLast();
            redoStack.addFirst(action);
            stickerView.undo(action);
            hasChanges = true;
            updateButtons();
            if (actionBarVisible) {
                actionBarVisible = false;
                animateActionBar();
            }
        }
    }

    /**
     * Takes the head of redoStack, which is the action undone most recently, and appends it to
     * undoStack again before replaying it.
     */
    private void redo() {
        if (!redoStack.isEmpty()) {
            // lấy hành động đã undo gần nhất ra
            StickerAction action = redoStack.pollFirst();
            undoStack.addLast(action);
            stickerView.redo(action);
            hasChanges = true;
            updateButtons();
            if (actionBarVisible) {
                actionBarVisible = false;
                animateActionBar();
            }
        }
    }

    /**
     * Used for ADD and DELETE, where no before snapshot exists. It takes one snapshot of the
     * current size, rotation, matrix and text style, and that same StickerState object is set as
     * both old and new state.
     */
    private void recordAction(Sticker sticker,
                              StickerAction.ActionType actionType) {
        StickerState newState = new StickerState();
        newState.setRotation(sticker.getRotation());
        newState.setWidth(sticker.getWidth());
        newState.setHeight(sticker.getHeight());
        if (sticker instanceof TextSticker){
            TextSticker textSticker = (TextSticker)sticker;
            newState.setText(textSticker.getText());
            newState.setTextStyle(textSticker.getFont(),
                    textSticker.getColor(),
                    textSticker.getBold(),
                    textSticker.getItalic(),
                    textSticker.getUnderline());
        }
        newState.setMatrix(sticker.getMatrix());

        StickerAction action = new StickerAction();
        action.setSticker(sticker);
        action.setActionType(actionType);
        action.setOldState(newState);
        action.setNewState(newState);

        undoStack.addLast(action);

        // clear hết những thứ đã undo trước đó
        redoStack.clear();

        hasChanges = true;
        updateButtons();
    }

    /**
     * Does nothing unless a snapshot is pending. The new state holds only what the action type
     * changed: the matrix for MOVE and for the default branch, size for SCALE, rotation for
     * ROTATE, text for CHANGE_TEXT, and text with style for CHANGE_TEXT_LAYER.
     */
    private void recordChange(Sticker sticker,
                              StickerAction.ActionType actionType) {
        if (lastState != null) {
            StickerState newState = new StickerState();

            switch (actionType){
                case MOVE:
                    newState.setMatrix(sticker.getMatrix());
                    break;
                case SCALE:
                    newState.setWidth(sticker.getWidth());
                    newState.setHeight(sticker.getHeight());
                    break;
                case ROTATE:
                    newState.setRotation(sticker.getRotation());
                    break;
                case CHANGE_TEXT:
                    if (sticker instanceof TextSticker){
                        TextSticker textSticker = (TextSticker)sticker;
                        newState.setText(textSticker.getText());
                    }
                    break;
                case CHANGE_TEXT_LAYER:
                    if (sticker instanceof TextSticker){
                        TextSticker textSticker = (TextSticker)sticker;
                        newState.setText(textSticker.getText());
                        newState.setTextStyle(textSticker.getFont(),
                                textSticker.getColor(),
                                textSticker.getBold(),
                                textSticker.getItalic(),
                                textSticker.getUnderline());
                    }
                    break;
                default:
                    newState.setMatrix(sticker.getMatrix());
                    break;
            }

            // lưu những sự thay đổi của object
            StickerAction action = new StickerAction();
            action.setSticker(sticker);
            action.setActionType(actionType);
            action.setOldState(lastState);
            action.setNewState(newState);

            undoStack.addLast(action);

            // clear hết những thứ đã undo trước đó
            redoStack.clear();

            lastState = null;

            hasChanges = true;
            updateButtons();
        }
    }

    /**
     * The preview's path is registered before writing so the file is removed in onDestroy even if
     * a later step fails.
     */
    private File newPreviewFile() {
        final File previewFile = new File(
                AppConstants.StoragePaths.ROOT_PATH + "/.cpthumbs",
                "/guest_book_preview_" + System.currentTimeMillis() + ".jpg");

        tempFilePaths.add(previewFile.getPath());
        return previewFile;
    }

    /**
     * The bitmap matches the view's current size. Bitmap.createBitmap throws when a dimension is
     * zero, so the view must have been laid out. RGB_565 has no alpha channel and uses two bytes
     * per pixel.
     */
    private Bitmap drawPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(
                stickerView.getWidth(),
                stickerView.getHeight(),
                Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(previewBitmap);
        stickerView.draw(canvas);
        return previewBitmap;
    }

    /**
     * Writes the rendered sticker view as a JPEG and uploads it. It returns the uploaded src, or
     * an empty value on failure.
     */
    private String uploadPreview(File previewFile, Bitmap previewBitmap) {
        // khởi tạo helper trước khi lưu ảnh
        ImageHelper.getInstance(appController);
        ImageHelper.saveBitmap(
                previewBitmap,
                previewFile.getPath(),
                Bitmap.CompressFormat.JPEG);

        // Runs from doInBackground. The bitmap is recycled after the upload whether or not it
        // succeeded, and every save draws a fresh one.
        String uploadSrc = guestBookManager.uploadFile(previewFile);

        previewBitmap.recycle();

        return uploadSrc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        setActivityForResult(false);
        setActivityForResult(false);

        Logger.debug(TAG, "onActivityResult: " + requestCode + " -- " + resultCode);

        switch (requestCode) {
            case 1016: {
                if (data != null) {
                    ArrayList<String> pathSet = data.getStringArrayListExtra("data");
                    if (pathSet != null) {
                        String filePath = pathSet.get(0);
                        openCropper(filePath);
                    }
                }
            }
            break;

            case 1018: {
                if (data != null) {
                    handleCropResult(data);
                }
            }
            break;

            case 37: {
                if (data != null) {
                    String contactNumber = data.getStringExtra("contact_number");
                    guestBook.setContactNumber(contactNumber);
                    refreshPageInfo();
                }
            }
            break;
        }
    }

    /**
     * The cropped file is registered for deletion in onDestroy. It is then fitted within 85% of
     * the page, keeping its aspect ratio. Example: page width 720 gives a limit of 612, so a 1000
     * x 800 crop becomes 612 x 489. Missing size extras default to 100. With a local path and no
     * src, the image is uploaded on the next save.
     */
    private void handleCropResult(Intent data) {
        String outputPath = data.getStringExtra("file_output_path");
        tempFilePaths.add(outputPath);

        int width = data.getIntExtra("file_width", 100);
        int height = data.getIntExtra("file_height", 100);

        int maxWidth = (int)((double)GuestBookManager.getInstance(appController).getPageWidth() * 0.85);
        int maxHeight = (int)((double)GuestBookManager.getInstance(appController).getContentHeight() * 0.85);

        Logger.debug(TAG, "before width: " + width + " -- " + height);

        if (width > maxWidth) {
            height = (int) (maxWidth * ((float) height / width));
            width = maxWidth;
        }

        if (height > maxHeight) {
            width = (int) (maxHeight * ((float) width / height));
            height = maxHeight;
        }

        Logger.debug(TAG, "after width: " + width + " -- " + height);

        final BitmapSticker imageSticker = new BitmapSticker(this, null, width, height);

        imageSticker.setPosition(
                guestBookManager.getHalfWidth() - width / 2,
                guestBookManager.getHalfHeight() - height / 2);

        stickerView.addSticker(imageSticker);

        recordAction(imageSticker, StickerAction.ActionType.ADD);

        imageSticker.setLocalPath(outputPath);

        ImageLoader.getInstance(this).loadImage(outputPath,
                width,
                height,
                new ImageLoadTask.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        Logger.debug(TAG, "handleCropResult onLoadingComplete: ");

                        imageSticker.setBitmap(bitmap);
                        stickerView.invalidate();
                    }

                    @Override
                    public void onLoadStarted() {

                    }

                    @Override
                    public void onLoadFailed(String url, GlideException e) {

                    }
                });
    }

    /**
     * The type is 1 for bold, 2 for italic, and anything else for underline. Each flag is 0 or 1:
     * a value of 1 becomes 0 and any other value becomes 1. The edit is snapshotted and recorded
     * like other text layer changes.
     */
    private void toggleTextStyle(int type){
        Sticker selected = stickerView.getCurrentSticker();
        if (selected != null && selected instanceof TextSticker){
            recordState(selected, -1);

            TextSticker textSticker = (TextSticker)selected;
            if (type == 1){
                textSticker.setBold(
                        textSticker.getBold() == 1 ? 0 : 1);
            }else if (type == 2){
                textSticker.setItalic(
                        textSticker.getItalic() == 1 ? 0 : 1);
            }else{
                textSticker.setUnderline(
                        textSticker.getUnderline() == 1 ? 0 : 1);
            }

            textSticker.updateLayout();
            stickerView.invalidate();

            recordChange(selected, StickerAction.ActionType.CHANGE_TEXT_LAYER);
        }
    }

    /**
     * Opens only for a selected text sticker, starting from its current color. onColorSelected
     * applies a color to whichever text sticker is current when it is called.
     */
    private void showColorPicker(){
        Sticker selected = stickerView.getCurrentSticker();
        if (selected != null && selected instanceof TextSticker){
            TextSticker textSticker = (TextSticker)selected;
            ColorPickerDialog.newInstance(textSticker.getColor(),
                    resources.getString(R.string.select_color)).show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Opens only for a selected text sticker, with its current font and its text for sample
     * rendering. onFontSelected applies the chosen font.
     */
    private void showFontPicker(){
        Sticker selected = stickerView.getCurrentSticker();
        if (selected != null && selected instanceof TextSticker){
            TextSticker textSticker = (TextSticker)selected;
            FontPickerDialog.newInstance(textSticker.getFont(),
                    resources.getString(R.string.select_font),
                    textSticker.getText()).show(getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.areAllGranted(grantResults)) {
            switch (requestCode) {
                case 15:
                    pickImage();
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
