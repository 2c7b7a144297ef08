/*
 * Activity screen where the user edits name, gender, birthday and avatar, and uploads or deletes
 * photos of the front and back of an identity card. An image comes from the camera (after a
 * permission check) or from an in-app image browser. Avatars then pass through a crop screen,
 * while card photos are uploaded at once. The target being picked moves from pickTarget to
 * pendingSource to cropTarget, and the file paths are kept in shared preferences until the
 * matching result arrives. Submit writes the fields into the account's user info and sends it
 * through ProfileUpdater. Between onResume and onStop the screen is a profile listener that
 * receives Facebook data.
 */
package com.jalrolix.mocha.fragment.setting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.listener.OnViewObjectListener;
import app.listener.ProfileChangeListener;
import c.g.b.menu.Logger;
import app.call.AccountManager2;
import app.call.AppSettings;
import app.call.FileTransferManager;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.CropImageActivity;
import com.jalrolix.mocha.activity.ImageBrowserActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.AvnoHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.ProfileUpdater;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.dialog.BottomSheetMenuDialog;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.MenuItemListener;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.home.fragment.TabHomeFragmentV2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for editing the user's profile and identity card images.
 */
public class EditProfileFragment extends BaseSlidingFragmentActivity implements
        OnViewObjectListener, ProfileChangeListener {
    private static final String logTag = EditProfileFragment.class.getSimpleName();
    private ImageView backButton;
    private TextView titleText;
    private View fakeActionBar;
    private ImageView optionIcon;
    private EditText nameEdit;
    private LinearLayout avatarLayout;
    private RoundedImageView avatarCircle;
    private TextView contactAvatarText;
    private TextView defaultAvatarText;
    private RelativeLayout birthdayLayout;
    private TextView birthdayText;
    private Button continueButton;
    private View facebookButton;
    private RoundTextView avnoRegisterButton;
    private View idCardView;
    private LinearLayout idCardLayout;
    private ScrollView infoScroll;
    private ImageView frontDeleteButton;
    private ImageView backDeleteButton;
    private ImageView frontCardImage;
    private ImageView backCardImage;
    private ProgressLoading frontProgress;
    private ProgressLoading backProgress;
    private View frontPlaceholder;
    private View backPlaceholder;
    private TextView maleText;
    private TextView femaleText;
    /**
     * Which image the source dialog is for: 0 is the avatar, 3 the card front and 4 the card back.
     * The tapped view sets it just before opening the dialog, and the dialog passes it on to the
     * camera or the image browser.
     */
    private int pickTarget = 0;
    private FileTransferManager imageUploader;
    private Resources resources;
    /**
     * Created in onResume and set to null in onStop, so it exists only while this screen is
     * registered as a profile listener.
     */
    private Handler uiHandler;
    private ApplicationController app;

    private AccountManager2 userManager;
    /**
     * wasSaved is set by onSaveInstanceState and cleared by onResume. A profile update that
     * succeeds in that window sets resumeRefresh instead of finishing, and onResume then closes
     * the screen.
     */
    private boolean wasSaved = false;
    private boolean resumeRefresh = false;
    /**
     * Holds four characters: a backslash, a double quote and the two braces.
     */
    private String forbiddenChars = "\\\"{}";
    /**
     * Local path of the newly cropped avatar, kept until submit passes it to the account manager
     * for upload.
     */
    private String avatarUrl;
    /**
     * When true, the back key cannot leave the screen until both card sides have a stored URL.
     * onCreate reads it from saved state or from the intent.
     */
    private boolean forceUpIdCard = false;
    private boolean avatarChanged = false;
    /**
     * Copied from the target when the camera or browser is launched. onActivityResult reads it to
     * choose between cropping (0) and a direct card upload (3 or 4).
     */
    private int cropTarget = 0;
    /**
     * Name filter that rejects inserted text made only of the characters in forbiddenChars.
     */
    private InputFilter forbiddenCharFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // The whole inserted chunk is checked as a substring of forbiddenChars. Typing "{"
            // matches and is dropped, and so is a pasted "{}". During a deletion the source is
            // empty, which also matches, and returning "" leaves the deletion unchanged.
            if (source != null && forbiddenChars.contains("" + source)) {
                // Only a single forbidden character shows the toast, so a two-character run such
                // as "{}" is dropped without a message.
                if ("{".equals(source.toString()) || "}".equals(source.toString()) || "\"".equals(source.toString()) || "\\".equals(source.toString())) {
                    showToastRes(R.string.name_filter);
                }
                // Returning "" replaces the inserted text with nothing. The null below keeps the
                // input as typed.
                return "";
            }
            return null;
        }
    };

    /**
     * Limits the name to 40 characters. bindViews places it before the character filter in the
     * filter array.
     */
    private InputFilter lengthFilter = new InputFilter.LengthFilter(40);
    /**
     * Set in onCreate when the name is empty or the login is anonymous. Nothing in this class
     * clears it, so refreshIdCardViews keeps the card section hidden for this screen's lifetime.
     */
    private boolean profileIncomplete;

    /**
     * Launches the crop screen for imagePath and writes the result to a timestamped file in the
     * hidden thumbnail folder. That path is stored under "avatar_crop" in preferences, because the
     * 1018 result branch reads it from there rather than from the returned intent.
     */
    private void startCrop(String imagePath) {
        try {
            String timeStamp = String.valueOf(System.currentTimeMillis());
            File croppedFile = new File(AppConstants.StoragePaths.ROOT_PATH + "/.cpthumbs", "/avatar" + timeStamp + ".jpg");
            //save cropped file path
            app.getPref().edit().putString("avatar_crop", croppedFile.toString()).apply();

            Intent intent = new Intent(EditProfileFragment.this, CropImageActivity.class);
            intent.putExtra("image-path", imagePath);
            intent.putExtra("image-output-path", croppedFile.getPath());
            intent.putExtra("return-data", false);
            // Only the avatar target asks the crop screen for an oval mask.
            if (cropTarget == 0) {
                //avatar
                intent.putExtra("MASK_OVAL", true);
            }
            startActivityForResult(intent, 1018);
        } catch (Exception e) {
            // Any failure while building the file or starting the crop is logged and shown as a
            // file-not-found dialog.
            Logger.e(logTag, "Exception", e);
            showInfoDialog(null, getString(R.string.file_not_found_exception));
        }
    }
    /**
     * Pixel width given to each card image and each placeholder; resizeCardViews sets it.
     */
    int cardWidth;
    /**
     * Applies the stored card state to the card section. Stored card paths are relative, so each
     * is prefixed with the file domain before Glide loads it. A side with no URL shows its
     * placeholder and asks the scroll view to measure again.
     */
    private void refreshIdCardViews() {
        // An incomplete profile hides the whole card section, whatever URLs are stored.
        if (profileIncomplete) {
            idCardView.setVisibility(View.GONE);
            return;
        }

        idCardView.setVisibility(View.VISIBLE);
        UserInfo2 userInfo = userManager.getUserInfo();
        if (userInfo != null) {
            // A verified card that has an identity number shows the stored images as they are.
            if (userManager.isIdCardVerified() && !TextUtils.isEmpty(userInfo.getIdentityNumber())) {
                idCardLayout.setVisibility(View.VISIBLE);
                String frontUrl = userManager.getUserInfo().getIdCardFront();
                String backUrl = userManager.getUserInfo().getIdCardBack();
                Logger.d(logTag, "img: "+frontUrl+" back: "+backUrl);
                if (TextUtils.isEmpty(frontUrl)) {
                    frontPlaceholder.setVisibility(View.VISIBLE);
                    infoScroll.requestLayout();
                } else {
                    frontPlaceholder.setVisibility(View.INVISIBLE);
                    Glide.with(app).load(DomainConfig.getInstance(app).getFileV1Domain() + frontUrl).into(frontCardImage);
                }

                if (TextUtils.isEmpty(backUrl)) {
                    infoScroll.requestLayout();
                    backPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    backPlaceholder.setVisibility(View.INVISIBLE);
                    Glide.with(app).load(DomainConfig.getInstance(app).getFileV1Domain() + backUrl).into(backCardImage);
                }
            } else {
                String configStr = app.getServerConfig().getConfigValue("upload.idcard.enable");
                boolean enable = "1".equals(configStr);
                    idCardView.setVisibility(View.VISIBLE);
                    idCardLayout.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(frontCardUrl)) {
                        frontPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        frontPlaceholder.setVisibility(View.INVISIBLE);
                    }

                    if (TextUtils.isEmpty(backCardUrl)) {
                        backPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        backPlaceholder.setVisibility(View.INVISIBLE);
                    }

                // The fields are reloaded from the user info, and the placeholders are set again
                // below from these fresh values, so the final state follows the stored URLs.
                frontCardUrl = userInfo.getIdCardFront();
                backCardUrl = userInfo.getIdCardBack();
                Logger.d(logTag, "img: "+frontCardUrl+" back: "+backCardUrl);
                if (TextUtils.isEmpty(frontCardUrl)) {
                    frontPlaceholder.setVisibility(View.VISIBLE);
                    infoScroll.requestLayout();
                    idCardLayout.requestLayout();
                } else {
                    frontPlaceholder.setVisibility(View.INVISIBLE);
                    Glide.with(app).load(DomainConfig.getInstance(app).getFileV1Domain() + frontCardUrl).into(frontCardImage);
                }

                if (TextUtils.isEmpty(backCardUrl)) {
                    backPlaceholder.setVisibility(View.VISIBLE);
                    infoScroll.requestLayout();
                    idCardLayout.requestLayout();
                } else {
                    backPlaceholder.setVisibility(View.INVISIBLE);
                    Glide.with(app).load(DomainConfig.getInstance(app).getFileV1Domain() + backCardUrl).into(backCardImage);
                }
            }
        }
    }

    /**
     * Fills the name, gender, birthday and avatar views from the account's user info. When that
     * info is null, nothing changes.
     */
    private void loadUserProfile() {
        UserInfo2 userInfo = userManager.getUserInfo();
        if (userInfo != null) {
            String name = userInfo.getName();
            int gender = userInfo.getGender();

            if (name != null && name.length() > 0) {
                nameEdit.setText(name);
                // Places the cursor after the last character of the loaded name.
                nameEdit.setSelection(nameEdit.getText().toString().length());
            } else {
                nameEdit.setText("");
            }
            // Any gender value other than 1 is shown as female.
            if (gender == 1) {
                setGender(1);
            } else {
                setGender(0);
            }

            // The birthday string (stored as dd/MM/yyyy, shown as it is) takes priority. The
            // numeric birthday is used only when it is not -1, and is then normalized in place on
            // the user info.
            if (!TextUtils.isEmpty(userInfo.getBirthdayString())) {
                birthdayText.setText(userInfo.getBirthdayString());
            } else if (userInfo.getBirthdayTime() != -1) {
                birthdayText.setText(TimeHelper.formatDate(userInfo.getBirthdayTime()));
                userInfo.setBirthday(TimeHelper.normalizeBirthday(userInfo.getBirthdayTime()));
            }

            // With an empty avatar URL the avatar views keep whatever the layout gave them.
            if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
                ApplicationController applicationController = (ApplicationController) this.getApplicationContext();
                applicationController.getAvatarLoader().setHomeMenuAvatarWithFile(avatarCircle,
                        contactAvatarText, defaultAvatarText, userInfo, null);
            }
        }
    }

    /**
     * Finds the views, configures the toolbar and sizes the card views. It reads resources, app,
     * openedFromLogin and forceUpIdCard, so onCreate must set all four before calling it.
     */
    private void bindViews() {
        fakeActionBar = findViewById(R.id.layout_fake_actionbar_info);
        fakeActionBar.setVisibility(View.VISIBLE);
        titleText = (TextView) fakeActionBar.findViewById(R.id.txtTitleToolbar);
        backButton = (ImageView) fakeActionBar.findViewById(R.id.icBackToolbar);
        optionIcon = (ImageView) fakeActionBar.findViewById(R.id.icOption);
        optionIcon.setVisibility(View.INVISIBLE);

        FrameLayout avatarFl = (FrameLayout) findViewById(R.id.profile_avatar_frame);
        avatarLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        avatarCircle = (RoundedImageView) findViewById(R.id.profile_avatar_circle);
        contactAvatarText = (TextView) findViewById(R.id.contact_avatar_text);
        defaultAvatarText = (TextView) findViewById(R.id.text_avatar_default);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        birthdayText = (TextView) findViewById(R.id.tv_date);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_date);
        RadioGroup sexGr = (RadioGroup) findViewById(R.id.group_sex);

        facebookButton = findViewById(R.id.btn_get_info_from_facebook);
        continueButton = (Button) findViewById(R.id.btn_continue);

        View avnoInfoLayout = findViewById(R.id.info_avno_layout);
        View avnoInfoUnderline = findViewById(R.id.info_avno_underline);
        TextView avnoInfoLabel = (TextView) findViewById(R.id.info_avno_label);
        TextView avnoInfoValue = (TextView) findViewById(R.id.info_avno_value);
        avnoRegisterButton = (RoundTextView) findViewById(R.id.info_avno_register);

        maleText = (TextView) findViewById(R.id.tv_male);
        femaleText = (TextView) findViewById(R.id.tv_female);

        // When opened from login, the back arrow is hidden and the title asks for personal
        // information. Otherwise the arrow is hidden only when card upload is forced.
        if (openedFromLogin) {
            backButton.setVisibility(View.INVISIBLE);
            titleText.setText(resources.getString(R.string.personal_information));
        } else {
            if (isForceUpIdCard()) {
                backButton.setVisibility(View.INVISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }

            titleText.setText(resources.getString(R.string.setting_pro_update));
        }

        continueButton.setEnabled(true);
        // The length limit runs first, then the forbidden-character filter.
        nameEdit.setFilters(new InputFilter[]{lengthFilter, forbiddenCharFilter});

        facebookButton.setVisibility(View.VISIBLE);

        idCardView = findViewById(R.id.view_identify_card);
        idCardLayout = (LinearLayout) findViewById(R.id.llImgIDCard);
        infoScroll = (ScrollView) findViewById(R.id.info_layout);

        backDeleteButton = (ImageView) findViewById(R.id.img_delete_back);
        frontDeleteButton = (ImageView) findViewById(R.id.img_delete_front);
        backCardImage = (ImageView) findViewById(R.id.img_back_card);
        frontCardImage = (ImageView) findViewById(R.id.img_front_card);
        backProgress = (ProgressLoading) findViewById(R.id.progress_upload_back);
        frontProgress = (ProgressLoading) findViewById(R.id.progress_upload_front);
        backPlaceholder = findViewById(R.id.holder_not_upload_back);
        frontPlaceholder = findViewById(R.id.holder_not_upload_front);
        resizeCardViews();
        // The card section starts hidden; refreshIdCardViews, run from onResume, decides whether
        // to show it.
        idCardView.setVisibility(View.GONE);
        continueButton.setSelected(true);
    }

    /**
     * Sets both card images to a 5:8 shape and both placeholders to a 5:7 shape, using a width of
     * 9/20 of the screen's short side. Example: a short side of 1080 gives a width of 486, an
     * image height of round(303.75) = 304 and a placeholder height of round(347.14) = 347.
     */
    private void resizeCardViews() {
        // In integer math the multiply runs before the divide, so only the final division rounds
        // down (1080 * 9 = 9720, then / 20 = 486).
        cardWidth = app.getScreenShortSide() * 9 / 20;
        RelativeLayout.LayoutParams frontLp = (RelativeLayout.LayoutParams)
                frontCardImage.getLayoutParams();
        frontLp.width = cardWidth;
        frontLp.height = Math.round(frontLp.width / 8f * 5f);
        frontCardImage.setLayoutParams(frontLp);
        Logger.d(logTag, "width: "+frontLp.width+" height: "+frontLp.height);
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams)
                backCardImage.getLayoutParams();
        backLp.width = cardWidth;
        backLp.height = Math.round(backLp.width / 8f * 5f);
        backCardImage.setLayoutParams(backLp);

        RelativeLayout.LayoutParams frontPhLp = (RelativeLayout.LayoutParams)
                frontPlaceholder.getLayoutParams();
        frontPhLp.width = cardWidth;
        frontPhLp.height = Math.round(frontPhLp.width / 7f * 5f);
        frontPlaceholder.setLayoutParams(frontPhLp);

        RelativeLayout.LayoutParams backPhLp = (RelativeLayout.LayoutParams)
                backPlaceholder.getLayoutParams();
        backPhLp.width = cardWidth;
        backPhLp.height = Math.round(backPhLp.width / 7f * 5f);
        backPlaceholder.setLayoutParams(backPhLp);
        Logger.d(logTag, "width: "+backPhLp.width+" height: "+backPhLp.height);
    }

    /**
     * The toolbar arrow goes through onBackPressed, so the unsaved-avatar and forced-card checks
     * apply to it as well.
     */
    private void setBackClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setBirthdayClickListener() {
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });
    }

    // pick target 3: front of the identity card, 4: back of the identity card
    private void setCardClickListeners() {
        // The delete buttons call the server at once, without a confirmation dialog.
        frontDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(logTag, "delete front card");
                deleteCard(true);
            }
        });

        backDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(logTag, "delete back card");
                deleteCard(false);
            }
        });

        // Tapping a side's shown image or its placeholder both start picking a new image for that
        // side.
        frontCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTarget = 3;
                showAvatarSourceDialog();
            }
        });

        backCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTarget = 4;
                showAvatarSourceDialog();
            }
        });

        frontPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTarget = 3;
                showAvatarSourceDialog();
            }
        });

        backPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTarget = 4;
                showAvatarSourceDialog();
            }
        });
    }

    /**
     * Attaches every click handler. bindViews must already have run so that all these views exist.
     */
    private void setupViews() {
        setupPlaceholder();

        setBackClickListener();
        setSubmitListener();
        setAvatarListener();
        setNameWatcher();
        setBirthdayClickListener();
        setFacebookListener();

        avnoRegisterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Starts the registration flow with request code 1. onActivityResult passes that
                // result to the base class only.
                ActivityNavigator.openAvnoWithCallback(app, EditProfileFragment.this, 1);
            }
        });

        setCardClickListeners();
        maleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGender(1);
            }
        });

        femaleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGender(0);
            }
        });
    }

    private void setupPlaceholder() {
    }

    /**
     * Opens a date picker set to the birthday already shown, or to a fixed default timestamp when
     * none is shown. The picked string goes straight into birthdayText and is parsed only on
     * submit.
     */
    private void showBirthdayPicker() {
        String selectedDate = TextUtils.isEmpty(birthdayText.getText().toString()) ? TimeHelper.formatDate(631152000000L) : birthdayText.getText().toString();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        DatePickerPopWin.Builder pickerBuilder = new DatePickerPopWin.Builder(this, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int currentYear, int currentMonth, int currentDay, String dateStr) {
                birthdayText.setText(dateStr);
            }
        });
        pickerBuilder.textConfirm("CONFIRM");
        pickerBuilder.textCancel("CANCEL");
        pickerBuilder.btnTextSize(16);
        pickerBuilder.viewTextSize(25);
        pickerBuilder.colorCancel(Color.parseColor("#999999"));
        pickerBuilder.colorConfirm(Color.parseColor("#009900"));
        // The selectable years run from 100 years before the current year up to 12 years before
        // it. In year Y that is Y-100 through Y-12.
        pickerBuilder.minYear(year - 100);
        pickerBuilder.maxYear(year - 12);
        pickerBuilder.dateChose(selectedDate);
        DatePickerPopWin pickView = pickerBuilder.build();
        pickView.showPopWin(this);
    }

    /**
     * Offers the camera (item id 113) or the gallery (item id 112) for the current pickTarget,
     * using a bottom sheet.
     */
    private void showAvatarSourceDialog() {
        ArrayList<ListItem> mListItems = new ArrayList<ListItem>();
        ListItem item =
                new ListItem(resources.getString(R.string.camera), R.drawable.ic_camera_profile_v5,
                        null,
                        113);
        mListItems.add(item);
        item =
                new ListItem(resources.getString(R.string.select_from_gallery),
                        R.drawable.ic_library_image_v5,
                        null, 112);
        mListItems.add(item);

        BottomSheetMenuDialog profilePopup = new BottomSheetMenuDialog(this, true);
        profilePopup.setItems(mListItems);
        profilePopup.setItemListener(new MenuItemListener() {
            @Override
            public void onItemSelected(int itemId, Object entry) {
                switch (itemId) {
                    // gallery
                    case 112:
                        openImageBrowser(pickTarget);
                        break;
                    // camera
                    case 113:
                        // The camera path goes through the permission check first, and the check
                        // keeps the target until the grant result arrives.
                        requestCameraPermission(pickTarget);
                        break;
                    default:
                        break;
                }
            }
        });

        profilePopup.show();
    }

    /**
     * Target waiting for the camera permission result. requestCameraPermission sets it, and
     * onRequestPermissionsResult passes it to openCamera.
     */
    private int pendingSource;
    /**
     * Starts the system camera, which writes to a timestamped file in the hidden thumbnail folder.
     * The file path is saved under "avatar_capture" in preferences, because the 1014 result branch
     * reads it from there.
     */
    private void openCamera(int target) {
        try {
            cropTarget = target;
            userManager.prepareImagePick();
            String timeStamp = String.valueOf(System.currentTimeMillis());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(AppConstants.StoragePaths.ROOT_PATH + "/.cpthumbs", "tmp" + timeStamp + ".jpg");
            // The camera receives the file as a URI built by FileUtils, not as a raw path.
            Uri fileUri = FileUtils.getUriForFile(app, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("return-data", true);

            //save captured file path
            app.getPref().edit().putString("avatar_capture", file.toString()).apply();

            // The flag is set before launch. onActivityResult clears it for camera and browser
            // results and for any result that is not OK.
            setActivityForResult(true);
            startActivityForResult(intent, 1014);

        } catch (ActivityNotFoundException e) {
            // This catch handles a device with no camera activity. Other failures, such as
            // building the file URI, get the generic prepare-failed toast.
            Logger.e(logTag, "Exception", e);
            showToastRes(R.string.permission_activity_notfound);
        } catch (Exception e) {
            Logger.e(logTag, "Exception", e);
            showToastRes(R.string.prepare_photo_fail);
        }
    }

    /**
     * Shows the avatar from url, posting the work to the UI thread so callers on other threads can
     * use it. When the user info is null, nothing happens.
     */
    public void showAvatar(final String url) {
        final UserInfo2 userInfo1 = userManager.getUserInfo();
        if (userInfo1 != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app.getAvatarLoader().setHomeMenuAvatarWithFile(avatarCircle,
                            contactAvatarText, defaultAvatarText, userInfo1,
                            url);
                }
            });
        }
    }

    /**
     * Records a newly cropped avatar. The path is kept for submit, and the changed flag makes the
     * back key ask before leaving.
     */
    public void onAvatarSelected(String avatarPath) {
        Logger.d(logTag, "setAvatarEditProfile");
        avatarUrl = avatarPath;
        avatarChanged = true;
        showAvatar(avatarPath);
    }

    /**
     * Card URLs as last read from the user info by refreshIdCardViews.
     */
    String frontCardUrl;
    String backCardUrl;

    public String getAvatarPath() {
        return avatarUrl;
    }

    public boolean isForceUpIdCard() {
        return forceUpIdCard;
    }

    public boolean isAvatarChanged() {
        return avatarChanged;
    }

    /**
     * On tap, submits only when the trimmed name is not empty and the birthday does not parse to
     * -1. When both checks fail, only the name message is shown.
     */
    public void setSubmitListener() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                // The shown text is parsed back to a timestamp, and a result of -1 counts as no
                // birthday.
                long birthday = TimeHelper.parseDate(birthdayText
                        .getText().toString());
                Logger.i(logTag, "birthday: " + birthday);
                if (!TextUtils.isEmpty(name) && birthday != -1) {
                    submitProfile(name, birthday);
                } else {
                    if (TextUtils.isEmpty(name)) {
                        showToastWithDuration(resources.getString(R.string.msg_validate_name), Toast.LENGTH_LONG);
                    } else {
                        showToastWithDuration(resources.getString(R.string.msg_validate_birthday), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Logs in with Facebook and asks for the user's info. The Facebook id is stored on the
     * account's user info before the fields are filled.
     */
    public void setFacebookListener() {
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The Facebook result reaches this screen through ListenerManager, which calls
                // onRequestFacebookChange while this activity is registered.
                FacebookHelper fbHelper = new FacebookHelper(EditProfileFragment.this);
                fbHelper.loginAndPerform(getCallbackManager(), new FacebookHelper.UserInfoCallback() {
                    @Override
                    public void onUserInfo(String userId, String fullName, String birthday, int gender) {
                        try {
                            app.getAccountManager().getUserInfo().setFacebookId(userId);
                            ListenerManager.getInstance().notifyFacebookRequest(fullName, birthday, gender);
                            app.getAvatarLoader().downloadFacebookAvatar(app, EditProfileFragment.this, userId);
                            Logger.i(logTag, "requestGetProfile fullName: " + fullName
                                    + " userId: " + userId + " birthDay: " + birthday + " gender: " + gender + "=====:");
                        } catch (Exception ex) {
                            // Any exception while handling the returned info, including a null
                            // user info when the id is stored, shows the Facebook error dialog.
                            Logger.e(logTag, "Exception", ex);
                            showInfoDialog("", getString(R.string.facebook_get_error));
                        }
                    }
                }, FacebookHelper.PendingAction.GET_USER_INFO);
            }
        });
    }

    public void setNameWatcher() {
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // gender 0: female, otherwise male
    private void setGender(int gender) {
        if (gender == 0) {
            maleText.setSelected(false);
            femaleText.setSelected(true);
            // The selected option gets white text, and the other option returns to the regular
            // text color.
            femaleText.setTextColor(resources.getColor(R.color.colorWhite));
            maleText.setTextColor(resources.getColor(R.color.v5_text));
        } else {
            maleText.setSelected(true);
            femaleText.setSelected(false);
            maleText.setTextColor(resources.getColor(R.color.colorWhite));
            femaleText.setTextColor(resources.getColor(R.color.v5_text));
        }
    }

    /**
     * Tapping the avatar area sets target 0, so the chosen image is cropped with an oval mask
     * before use.
     */
    public void setAvatarListener() {
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pickTarget = 0;
                showAvatarSourceDialog();
            }
        });
    }

    /**
     * Warns that the new avatar would be lost. OK clears the changed flag and closes the screen
     * without saving. No action is set for the negative button.
     */
    public void showExitConfirm() {
        String mess = getResources().getString(R.string.avatar_update_notify);
        ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setTitle(null);
        dialog.setMessage(mess);
        dialog.setNegativeText(getResources().getString(R.string.cancel));
        dialog.setPositiveText(getResources().getString(R.string.ok));
        dialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object result) {
                avatarChanged = false;
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Any touch while a view has focus hides the soft keyboard first, then the event is dispatched
     * as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles three request codes: 1014 for a camera capture, 1016 for the image browser and 1018
     * for a crop. Avatar images (target 0) go to the crop screen first, while card images (targets
     * 3 and 4) are uploaded without cropping.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        AppSettings.getInstance(getApplicationContext()).onActivityReturned();
        Logger.i(logTag, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1014) {
                SharedPreferences sharedPreferences = app.getPref();
                // The capture path was saved by openCamera. A missing entry gives an empty path.
                File imgFile = new File(sharedPreferences.getString("avatar_capture", ""));
                if (cropTarget == 0) {
                    startCrop(imgFile.getPath());
                } else if (cropTarget == 3
                        || cropTarget == 4) {
                    uploadImage(imgFile.getPath(), cropTarget);
                }
                setActivityForResult(false);
            } else if (requestCode == 1016) {
                if (data != null) {
                    Logger.i(logTag, "onActivityResult " + "ACTION_PICK_PICTURE");
                    // Only the first selected path is used, even if the browser returns several.
                    ArrayList<String> results = data.getStringArrayListExtra("data");
                    if (results != null && results.size() > 0) {
                        if (cropTarget == 0) {
                            startCrop(results.get(0));
                        } else if (cropTarget == 3
                                || cropTarget == 4) {
                            uploadImage(results.get(0), cropTarget);
                        }
                    }
                }
                setActivityForResult(false);
            } else if (requestCode == 1018 && data != null) {
                // The crop output path comes from preferences, where startCrop saved it. The
                // returned intent is only checked for null.
                onAvatarSelected(app.getPref().getString("avatar_crop", ""));
                if (cropTarget == 0) {
                    Logger.d(logTag, "setAvatarEditProfile");
                    setSubmitEnabled(true);
                    Logger.d(logTag, "upload anh IMAGE_AVATAR sau khi crop");
                }
            }
        } else {
            setActivityForResult(false);
        }
        // The base class still receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when started from login. The back arrow is hidden, and submit then either closes an
     * anonymous session or goes home.
     */
    private boolean openedFromLogin;

    /**
     * Checks run in this order: an unsaved avatar asks for confirmation first; then, when card
     * upload is forced, both sides must be stored before leaving. Example: forced upload with only
     * the front stored shows a toast and keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        Logger.e(logTag, "onBackPressedđ");
        if (!avatarChanged) {
            if (forceUpIdCard) {
                if (TextUtils.isEmpty(userManager.getUserInfo().getIdCardBack())
                        || TextUtils.isEmpty(userManager.getUserInfo().getIdCardFront())) {
                    showToastRes(R.string.must_upload_id_card);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            showExitConfirm();
        }
    }

    /**
     * Reads the two flags, preferring saved state over the intent, because bindViews uses them
     * right after.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_personal_info);
        app = (ApplicationController) getApplicationContext();
        userManager = app.getAccountManager();
        resources = getResources();
        imageUploader = new FileTransferManager(app);

        if (savedInstanceState != null) {
            forceUpIdCard = savedInstanceState.getBoolean("force_up_idcard", false);
            // This read gives no default, so a missing key reads as false.
            openedFromLogin = savedInstanceState.getBoolean(LoginActivity.class.getSimpleName());
        } else if (getIntent() != null) {
            forceUpIdCard = getIntent().getBooleanExtra("force_up_idcard", false);
            openedFromLogin = getIntent().getBooleanExtra(LoginActivity.class.getSimpleName(), false);
        }

        bindViews();
        setupViews();
        loadUserProfile();
        // A missing name or an anonymous login marks the profile as incomplete and fetches it from
        // the server. On success that fetch reloads the views.
        if (userManager.getUserInfo() != null
                && (TextUtils.isEmpty(userManager.getUserInfo().getName()) || userManager.isAnonymousLogin())) {
            profileIncomplete = true;
            refreshProfile(userManager.getUserInfo());
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the avatar bitmap reference before the activity is torn down.
        avatarCircle.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Request code 4 is the camera permission asked by requestCameraPermission. A denial leaves
     * the screen unchanged.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] grantedPermissions, final int[] grantResults) {
        // 4: camera permission for capturing an image
        if (requestCode == 4) {
            if (PermissionUtils.areAllGranted(grantResults)) {
                openCamera(pendingSource);
            }
        }

        super.onRequestPermissionsResult(requestCode, grantedPermissions,
                grantResults);
    }

    /**
     * Registers as profile listener here and unregisters in onStop, and uiHandler lives for the
     * same span, so onRequestFacebookChange can post to it. A save that succeeded after
     * onSaveInstanceState closes the screen here, then both flags reset.
     */
    @Override
    public void onResume() {
        uiHandler = new Handler();
        ListenerManager.getInstance().addProfileListener(this);
        refreshIdCardViews();
        if (wasSaved && resumeRefresh) {
            finishProfile(true);
        }
        resumeRefresh = false;
        wasSaved = false;
        super.onResume();
    }

    /**
     * The flags are written under the same keys that onCreate reads. wasSaved records that state
     * was saved, so a later update success waits for onResume to finish the screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("force_up_idcard", forceUpIdCard);
        outState.putBoolean(LoginActivity.class.getSimpleName(), openedFromLogin);
        wasSaved = true;
    }

    @Override
    public void onStop() {
        uiHandler = null;
        ListenerManager.getInstance().removeProfileListener(this);
        super.onStop();
    }

    /**
     * Deletes one side on the server. On success the stored URL is cleared to "", and 100 ms later
     * on the main thread that side returns to its placeholder. On error the server message is shown
     * and the view stays as it was.
     */
    private void deleteCard(final boolean front){
        showLoadingWithRes("", R.string.loading);
        AvnoHelper.getInstance(app)
                .deleteIdCard(front, new AvnoHelper.PhotoUploadCallback() {
                    @Override
                    public void onSuccess() {
                        dismissLoadingDialog();
                        if(front){
                            userManager.setIdCardFront("");
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setFrontCardState(true);
                                }
                            }, 100);
                        }else {
                            userManager.setIdCardBack("");
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBackCardState(true);
                                }
                            }, 100);
                        }
                    }
                    @Override
                    public void onError(int errorCode, String messge) {
                        dismissLoadingDialog();
                        showToast(messge);
                    }
                });
    }

    /**
     * notSet true shows the placeholder and hides the image and its delete button; false does the
     * reverse. The placeholder is hidden as INVISIBLE, so it keeps its space, while the image is
     * removed with GONE.
     */
    private void setBackCardState(boolean notSet) {
        if (notSet) {
            backPlaceholder.setVisibility(View.VISIBLE);
            backCardImage.setVisibility(View.GONE);
            backDeleteButton.setVisibility(View.GONE);
        } else {
            backPlaceholder.setVisibility(View.INVISIBLE);
            backCardImage.setVisibility(View.VISIBLE);
            backDeleteButton.setVisibility(View.VISIBLE);
        }
        backDeleteButton.invalidate();
        backPlaceholder.invalidate();
    }

    /**
     * Same as setBackCardState for the front side, but without the invalidate calls.
     */
    private void setFrontCardState(boolean notSet) {
        if (notSet) {
            frontPlaceholder.setVisibility(View.VISIBLE);
            frontCardImage.setVisibility(View.GONE);
            frontDeleteButton.setVisibility(View.GONE);
        } else {
            frontPlaceholder.setVisibility(View.INVISIBLE);
            frontCardImage.setVisibility(View.VISIBLE);
            frontDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    public void finishProfile(boolean hasError) {
        finish();
    }

    /**
     * Enables or disables the submit button. A successful avatar crop enables it.
     */
    public void setSubmitEnabled(boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    public void setAvatarChanged(boolean isChanged) {
        this.avatarChanged = isChanged;
    }

    /**
     * Cover changes are only logged on this screen.
     */
    @Override
    public void onCoverChange(String owner) {
        Logger.i(logTag, "onCoverChange=" +owner);
    }

    /**
     * Opens the in-app image browser with request code 1016. Target 2 asks for a multiple pick,
     * and any other target for a single pick. The target is kept in cropTarget for the result.
     */
    public void openImageBrowser(int target) {
        cropTarget = target;
        userManager.prepareImagePick();
        Intent intent = new Intent(getApplicationContext(),
                ImageBrowserActivity.class);
        if (cropTarget == 2) {
            intent.putExtra("param_action",
                    "action.MULTIPLE_PICK");
        } else {
            intent.putExtra("param_action",
                    "action.SIMPLE_PICK");
        }
        intent.putExtra("path_root", "/");
        intent.putExtra("accept_text",
                getResources().getString(R.string.action_done));
        intent.putExtra("show_take_and_gallery", 0);
        intent.putExtra("crop_size", 0);
        startActivityForResult(intent,
                1016);
    }

    /**
     * Uploads a card image without cropping: target 3 is the front, and any other target is the
     * back. With no network it shows a toast and returns before any progress view appears.
     */
    public void uploadImage(String path, final int target) {
        if (!NetworkUtils.isConnected(app)) {
            showToastRes(R.string.no_connectivity);
            return;
        }
        if (target == 3) {
            frontProgress.setVisibility(View.VISIBLE);
            imageUploader.uploadIdCard(path, true, new UploadCallback() {
                @Override
                public void onSuccess(String link) {
                    // A query holding the current time in milliseconds gives the image a URL
                    // different from the old one at the same link, so Glide does not reuse a
                    // cached copy. The link is stored with this query.
                    String newLink = link + "?t=" + System.currentTimeMillis();
                    Logger.d(logTag, "newlink: "+newLink);
                    frontProgress.setVisibility(View.GONE);
                    setFrontCardState(false);
                    Glide.with(app).load(DomainConfig.getInstance(app).getFileV1Domain() + newLink)
                            .into(frontCardImage);
                    userManager.setIdCardFront(newLink);
                }

                // On failure the server message is shown, and the card keeps its earlier image or
                // placeholder.
                @Override
                public void onError(int errorCode, String messgae) {
                    showToast(messgae);
                    frontProgress.setVisibility(View.GONE);
                }
            });
        } else {
            backProgress.setVisibility(View.VISIBLE);
            imageUploader.uploadIdCard(path, false, new UploadCallback() {
                @Override
                public void onSuccess(String link) {
                    String newLink = link + "?t=" + System.currentTimeMillis();
                    Logger.d(logTag, "newlink: "+newLink);
                    backProgress.setVisibility(View.GONE);
                    setBackCardState(false);
                    Glide.with(app).load(DomainConfig.getInstance(app).getFileV1Domain() + newLink)
                            .into(backCardImage);
                    userManager.setIdCardBack(newLink);
                }

                @Override
                public void onError(int errorCode, String messgae) {
                    showToast(messgae);
                    backProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sends the edited user info. submitProfile opened the loading dialog, and both outcomes here
     * close it.
     */
    private void updateProfile(final UserInfo2 userInfo2) {

        final ProfileUpdater.ProfileUpdateCallback updateCallback = new ProfileUpdater.ProfileUpdateCallback() {
            @Override
            public void onSuccess(UserInfo2 userInfo) {
                dismissLoadingDialog();
                showToastRes(R.string.update_info_ok);
                if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
                    ApplicationController applicationController = (ApplicationController) getApplicationContext();
                    applicationController.getAvatarLoader()
                            .setHomeMenuAvatarWithFile(avatarCircle, contactAvatarText,
                                    defaultAvatarText, userInfo, null);
                }
                // If state has already been saved, finishing is left to onResume through
                // resumeRefresh.
                if (wasSaved) {
                    resumeRefresh = true;
                } else {
                    finishProfile(true);
                }
                // Posts a ProfileEvent on the default EventBus after each successful update.
                EventBus.getDefault().post(new TabHomeFragmentV2.ProfileEvent());
            }

            // On failure the screen stays open with the edits in place.
            @Override
            public void onError(int code) {
                Logger.i(logTag, "onError: " + code);
                dismissLoadingDialog();
                showToastRes(R.string.update_infor_fail);
            }
        };

        ProfileUpdater.getInstance(app)
                .updateUserInfo(userInfo2, updateCallback);
    }


    /**
     * Opens the profile editing screen.
     */
    public static void launch(BaseSlidingFragmentActivity activity, boolean forceUpload) {
        // Starts this screen with only the force flag set. openedFromLogin stays false, so the
        // back arrow shows unless upload is forced.
        Intent in = new Intent(activity, EditProfileFragment.class);
        in.putExtra("force_up_idcard", forceUpload);
        activity.startActivity(in);
    }

    /**
     * Item actions are only logged.
     */
    @Override
    public void onViewItemAction(View v, Object item, int position) {
        Logger.i(logTag, "onIconClickListener: " + position);
    }


    /**
     * Fills the fields from Facebook data on the UI thread through uiHandler, which exists only
     * between onResume and onStop. An empty name or birthday leaves that field as it is. Gender 0
     * selects female, and any other value selects male.
     */
    @Override
    public void onRequestFacebookChange(final String name, final String birthday, final int gender) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (name != null && !name.isEmpty()) {
                    nameEdit.setText(TextHelper.formatName(name));
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                }
                if (birthday != null && !birthday.isEmpty()) {
                    birthdayText.setText(birthday);
                }
                if (gender == 0) {
                    setGender(0);
                } else {
                    setGender(1);
                }
                Logger.i(logTag, "onRequestFacebookChange name: " + name + " birthday: " +  birthday + " gender: " +  gender);
            }
        });
    }

    /**
     * Result of a card upload. Success receives the link, which uploadImage prefixes with the file
     * domain; error receives a code and a message to show.
     */
    public interface UploadCallback {
        void onSuccess(String path);

        void onError(int errorCode, String message);
    }

    /**
     * Writes name, gender and birthday into the account's user info and starts the server update.
     * The submit listener has already checked the name and the birthday.
     */
    private void submitProfile(String name, long birthday) {
        if (!NetworkUtils.isConnected(this)) {
            String errorTitle = getResources().getString(R.string.error);
            showInfoDialog(errorTitle, getResources().getString(R.string.error_internet_disconnect));
            return;
        }
        showLoadingWithRes("", R.string.processing);
        UserInfo2 userInfo1 = userManager.getUserInfo();
        if(userInfo1 != null) {
            // Gender is 1 only when male is selected and female is not; every other combination
            // saves 0.
            int gender = 0;
            if (maleText.isSelected() && !femaleText.isSelected()) {
                gender = 1;
            }
            userInfo1.setName(name);
            userInfo1.setGender(gender);
            // The birthday is stored twice: as the raw timestamp string and as the value returned
            // by TimeHelper.normalizeBirthday.
            userInfo1.setBirthdayTimestamp(String.valueOf(birthday));
            userInfo1.setBirthday(TimeHelper.normalizeBirthday(birthday));
            updateProfile(userInfo1);
        } else {
            dismissLoadingDialog();
        }

        // The avatar upload starts on its own, without waiting for the profile update. The flag is
        // cleared so the back key no longer asks.
        if (isAvatarChanged() && !TextUtils.isEmpty(getAvatarPath())) {
            setAvatarChanged(false);
            userManager.updateAvatar(getAvatarPath());
        }
        // From login, the screen moves on right after the update starts, not after it succeeds. An
        // anonymous session closes this screen and notifies listeners; otherwise goHome runs. This
        // also runs when the user info was null.
        if(openedFromLogin) {
            if (userManager.isAnonymousLogin()) {
                finish();
                userManager.setAnonymousLogin(false);
                ListenerManager.getInstance().notifyLoginAnonymous();
            } else {
                goHome();
            }
        }
    }

    /**
     * Fetches the user info from the server behind a loading dialog. On success it refreshes the
     * avatar, reloads the fields and reapplies the card section rules. An error only closes the
     * dialog.
     */
    public void refreshProfile(UserInfo2 userInfo2) {
        showLoadingWithRes("", R.string.loading);
        final ProfileUpdater.ProfileUpdateCallback updateCallback = new ProfileUpdater.ProfileUpdateCallback() {
            @Override
            public void onSuccess(UserInfo2 userInfo) {
                dismissLoadingDialog();
                ApplicationController applicationController = (ApplicationController) getApplicationContext();
                applicationController.getAvatarLoader()
                        .setHomeMenuAvatarSimple(avatarCircle, contactAvatarText,
                                defaultAvatarText, userInfo);
                loadUserProfile();
                refreshIdCardViews();
            }

            @Override
            public void onError(int code) {
                dismissLoadingDialog();
            }
        };
        ProfileUpdater.getInstance(app)
                .requestUserInfo(userInfo2, updateCallback);
    }

    /**
     * Stores the target first, because the permission result does not carry it. If the permission
     * is already granted, the camera opens at once.
     */
    public void requestCameraPermission(int source) {
        pendingSource = source;
        if (!PermissionUtils.isPermissionGranted(EditProfileFragment.this,
                Manifest.permission.CAMERA)) {
            PermissionUtils.requestSinglePermission(EditProfileFragment.this,
                    Manifest.permission.CAMERA,
                    4);
        } else {
            openCamera(source);
        }
    }

    @Override
    public void onAvatarChange(String avatarPath) {

    }
}
