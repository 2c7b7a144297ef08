/*
 * Plays short sticker sounds through one reused MediaPlayer on the notification stream, pausing
 * any app music while the sound runs. playStickerSound picks the source, and the private play
 * helpers reset and prepare the player. onPrepared then pauses music and starts playback. Stop,
 * completion and error each ask the music player to resume.
 */
package com.jalrolix.mocha.helper.sticker;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;

import java.io.IOException;

public class StickerPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = StickerPlayer.class.getSimpleName();
    /**
     * A single player is shared by every sound; each new sound resets it, so starting one cuts off
     * the previous one.
     */
    private MediaPlayer mediaPlayer;
    private ApplicationController controller;

    public StickerPlayer(ApplicationController app) {
        controller = app;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }
    /**
     * Play sticker sound
     *
     * @param collectionId -1 plays the sound from the assets
     * @param stickerId
     */
    public void playStickerSound(int collectionId, int stickerId) {
        // -1 marks built-in stickers whose sounds are app assets looked up through
        // EmoticonRepository; an unknown sticker id plays nothing.
        if (collectionId == -1) {
            StickerItem item = EmoticonRepository.getStickerItem(stickerId);
            if (item != null) {
                String path = item.getSoundPath();
                Logger.d(TAG, "path: " + path);
                playAsset(path, "mp3");
            }
        } else {
            StickerItem item = controller.getStickerManager().findSticker(collectionId, stickerId);
            if (item != null && item.isDownloaded() && !TextUtils.isEmpty(item.getSoundPath())) {
                playPath(item.getSoundPath());
            } else {
                // This is the fallback when the sticker is unknown, not downloaded or has no sound
                // path: the sound is looked for in the collection's sticker folder, e.g.
                // collection 5, sticker 9 gives ROOT_PATH/.Sticker/5/9.mp3.
                String path = AppConstants.StoragePaths.ROOT_PATH + "/.Sticker/" + collectionId + "/" + stickerId + ".mp3";
                playPath(path);
            }

        }
    }

    /**
     * Music is resumed before stopping; a stop in a state the player rejects throws and is only
     * logged.
     */
    public void stop() {
        if (controller.getMusicPlayer() != null) {
            controller.getMusicPlayer().resumeMusicIfNeeded();
        }
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.i(TAG, "onCompletion");
        if (controller.getMusicPlayer() != null) {
            controller.getMusicPlayer().resumeMusicIfNeeded();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.i(TAG, "onError");
        if (controller.getMusicPlayer() != null) {
            controller.getMusicPlayer().resumeMusicIfNeeded();
        }
        // Returning false makes MediaPlayer also call onCompletion, which asks for the music to
        // resume again.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.i(TAG, "onPrepared");
        // Music that is playing is paused before the sticker sound starts.
        if (controller.getMusicPlayer() != null) {
            // The music player has no microphone state: playing music is paused instead and
            // resumed when the sticker sound ends (stop, completion or error).
            if (controller.getMusicPlayer().isPlaying()) {
                controller.getMusicPlayer().setResumeAfterPause(true);
                controller.getMusicPlayer().pauseMusic();
            }
        }
        mediaPlayer.start();
    }

    /**
     * Held only between opening and closing inside playAsset.
     */
    private AssetFileDescriptor assetFileDescriptor;

    private void playAsset(String name, String type) {
        try {
            assetFileDescriptor = controller.getAssets().openFd(name);
            // reset returns the player to idle, so a new data source can be set whatever its
            // previous state.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // The descriptor can be closed once setDataSource returns, as the player keeps its own
            // copy.
            assetFileDescriptor.close();
            // Only IOException is caught; the sound starts from onPrepared, not here.
            mediaPlayer.prepare();
        } catch (IOException e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    private void playPath(String path) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
        } catch (IOException e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

}
