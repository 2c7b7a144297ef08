/*
 * Shows image and sound settings as switches backed by AppSettings, plus a chooser for the
 * notification ringtone. initViews binds the views and fills each switch from stored values before
 * attaching listeners. After that, a row click flips its switch, and onCheckedChanged routes the
 * change by switch id to a save method that writes that one setting. Picking a sound starts the
 * system ringtone picker with request code 10; onActivityResult stores the returned URI and
 * reloads the notification sound.
 */
package com.jalrolix.mocha.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.call.AppSettings;

import com.natcom.superapp.R;
import com.jalrolix.mocha.v5.widget.SwitchButton;

import c.g.b.menu.Logger;

public class ImageSoundSettingFragment extends BaseSettingFragment implements View.OnClickListener, SwitchButton.CheckedChangeListener{
    private static final String TAG9 = ImageSoundSettingFragment.class.getSimpleName();

    private ConstraintLayout systemSoundLayout;
    private ConstraintLayout selectSoundLayout;
    private ConstraintLayout imageQualityLayout;
    private ConstraintLayout showMediaLayout;
    private ConstraintLayout autoPlayStickerLayout;
    private ConstraintLayout playMusicInRoomLayout;
    private SwitchButton systemSoundToggle;
    private SwitchButton imageQualityToggle;
    private SwitchButton showMediaToggle;
    private SwitchButton autoPlayStickerToggle;
    private SwitchButton playMusicInRoomToggle;
    private AppSettings messageSettings;

    public static ImageSoundSettingFragment newInstance() {
        return new ImageSoundSettingFragment();
    }
    @Override
    protected void initViews(View view) {
        bindViews(view);
        bindClickListeners();
        setToolbarTitle(R.string.setting_image_and_sound);
    }
    /**
     * Request code 10 matches the one pickRingtone uses. A cancelled pick or a null intent leaves
     * the stored sound as it was, and the super call runs in every case, after any handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG9, "onActivityResult requestCode: " + requestCode);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // Whatever URI the picker returns is stored, then refreshSettings has the settings
            // reload the notification sound from it.
            AppSettings.getInstance(settingActivity).setNotificationSoundUri(ringtone);
            refreshSettings();
            Logger.debug(TAG9, "onActivityResult: -data!=null-->uri:" + ringtone);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // updateViews reads messageSettings during initViews, so it has to be set here, before the
        // views are built.
        messageSettings = AppSettings.getInstance(applicationController);
    }

    private void setupViews(){
    }
    /**
     * Asks the settings to reload the notification sound. It is called after a new URI is stored
     * and at the end of updateViews.
     */
    private void refreshSettings() {
        AppSettings messageSettings = AppSettings.getInstance(settingActivity);
        messageSettings.loadNotificationSound();
    }

    private void pickRingtone() {
        AppSettings messageSettings = AppSettings.getInstance(settingActivity);
        // The stored URI preselects the current entry in the picker and the default notification
        // URI gives it a default choice. The result comes back to onActivityResult under request
        // code 10.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, settingActivity.getResources().getString(R.string.setting_select_sound_summary));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, messageSettings.getNotificationSoundUri());
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        startActivityForResult(intent, 10);
    }
    /**
     * Rows take clicks and switches take checked changes. Saving happens only in onCheckedChanged,
     * so a row click saves through the switch it flips.
     */
    private void bindClickListeners() {
        systemSoundLayout.setOnClickListener(this);
        selectSoundLayout.setOnClickListener(this);
        imageQualityLayout.setOnClickListener(this);
        showMediaLayout.setOnClickListener(this);
        autoPlayStickerLayout.setOnClickListener(this);
        playMusicInRoomLayout.setOnClickListener(this);
        systemSoundToggle.setOnCheckedChangeListener(this);
        imageQualityToggle.setOnCheckedChangeListener(this);
        showMediaToggle.setOnCheckedChangeListener(this);
        autoPlayStickerToggle.setOnCheckedChangeListener(this);
        playMusicInRoomToggle.setOnCheckedChangeListener(this);
    }
    @Override
    public String createTag() {
        return ""; // fragment nay chua co TAG
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_sound_setting_v5;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_system_sound:
                systemSoundToggle.setChecked(!systemSoundToggle.isChecked());
                break;

            // Only this row does something other than flip a switch: it opens the system ringtone
            // picker.
            case R.id.setting_select_sound:
                // click de lua chon nhac chuong
                pickRingtone();
                break;

            case R.id.setting_image_quality:
                imageQualityToggle.setChecked(!imageQualityToggle.isChecked());
                break;

            case R.id.setting_show_media:
                showMediaToggle.setChecked(!showMediaToggle.isChecked());
                break;

            case R.id.setting_auto_play_sticker:
                autoPlayStickerToggle.setChecked(!autoPlayStickerToggle.isChecked());
                break;

            case R.id.setting_playmusic_in_room:
               playMusicInRoomToggle.setChecked(!playMusicInRoomToggle.isChecked());
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Switches are told apart by view id, and a change from any other id is ignored.
        switch (view.getId()) {
            case R.id.setting_system_sound_toggle:
                saveSystemSound();
                break;

            case R.id.setting_auto_play_sticker_toggle:
               saveAutoPlaySticker();
                break;

            case R.id.setting_image_quality_toggle:
                saveImageQuality();
                break;

            case R.id.setting_show_media_toggle:
                saveShowMedia();
                break;

            case R.id.setting_playmusic_in_room_toggle:
                savePlayMusicInRoom();
                break;
        }
    }

    private void bindViews(View view) {
        setupViews();
        systemSoundLayout = view.findViewById(R.id.setting_system_sound);
        selectSoundLayout = view.findViewById(R.id.setting_select_sound);
        imageQualityLayout = view.findViewById(R.id.setting_image_quality);
        showMediaLayout = view.findViewById(R.id.setting_show_media);
        autoPlayStickerLayout = view.findViewById(R.id.setting_auto_play_sticker);
        playMusicInRoomLayout = view.findViewById(R.id.setting_playmusic_in_room);
        systemSoundToggle = view.findViewById(R.id.setting_system_sound_toggle);
        imageQualityToggle = view.findViewById(R.id.setting_image_quality_toggle);
        showMediaToggle = view.findViewById(R.id.setting_show_media_toggle);
        autoPlayStickerToggle = view.findViewById(R.id.setting_auto_play_sticker_toggle);
        playMusicInRoomToggle = view.findViewById(R.id.setting_playmusic_in_room_toggle);
        // updateViews runs before bindClickListeners, so setting the switches from stored values
        // does not call back into onCheckedChanged and write the same values again.
        updateViews();
    }
    private void updateViews() {
        // The system-sound and select-sound rows are hidden here every time, though their switch
        // state and enabled flag are still set from settings.
        systemSoundLayout.setVisibility(View.GONE);
        selectSoundLayout.setVisibility(View.GONE);
        systemSoundToggle.setChecked(messageSettings.isSystemSound());
        // The select-sound row is enabled only while system sound is on; saveSystemSound keeps
        // this in step after later changes.
        selectSoundLayout.setEnabled(messageSettings.isSystemSound());
        imageQualityToggle.setChecked(messageSettings.isHighImageQuality());
        showMediaToggle.setChecked(messageSettings.isShowMedia());
        autoPlayStickerToggle.setChecked(messageSettings.isAutoPlaySticker());
        playMusicInRoomToggle.setChecked(messageSettings.isPlayMusicInRoom());

        refreshSettings();
    }

    /**
     * Each save method reads the switch state at call time and writes it to the matching setting,
     * so the switch must already hold the new value.
     */
    private void saveAutoPlaySticker() {
        boolean musicInRoom = autoPlayStickerToggle.isChecked();
        messageSettings.setAutoPlaySticker(musicInRoom);
    }
    private void saveImageQuality() {
        boolean musicInRoom = imageQualityToggle.isChecked();
        messageSettings.setHighImageQuality(musicInRoom);
    }
    private void saveShowMedia() {
        boolean musicInRoom = showMediaToggle.isChecked();
        messageSettings.setShowMedia(musicInRoom);
    }
    private void savePlayMusicInRoom() {
        boolean musicInRoom = playMusicInRoomToggle.isChecked();
        messageSettings.setPlayMusicInRoom(musicInRoom);
    }
    private void saveSystemSound() {
        boolean systemSound = systemSoundToggle.isChecked();
        // Besides storing the value, turns the select-sound row on or off to match, as updateViews
        // does at start.
        selectSoundLayout.setEnabled(systemSound);
        messageSettings.setSystemSound(systemSound);
    }
}
