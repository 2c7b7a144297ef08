/*
 * Records audio to a new timestamped file in a .Voicemails folder under the app root path.
 * startRecording builds and starts a MediaRecorder, stopRecording stops and releases it, and
 * getFile returns the output file. success turns false on any failure and is never set back to
 * true, so it covers the whole life of one instance.
 */
package com.jalrolix.mocha.helper.voicemail;

import android.media.MediaRecorder;
import android.os.Build;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.helper.AppConstants;

import java.io.File;
import java.io.IOException;

public class VoicemailRecorder {
	private static final String logTag = "b";
	private MediaRecorder recorder = null;
	private File file = null;
	private String filePath;
	private boolean success = true;


	private String getFilePath() {
		return filePath;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Catches errors reported while recording is under way, which the try blocks cannot see.
	 */
	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		public void onError(MediaRecorder mr, int what, int extra) {
			Logger.e("VoicemailRecorder", "error recording voicemail");
			success = false;
		}
	};
	
	public void startRecording() {
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs the audio source, then the output format, then the encoder, and
			// the output file must be set before prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			recorder.setAudioChannels(1);

			// From API level 10 on it records AAC in MPEG-4 at 44.1 kHz and 128 kbps; older
			// devices get AMR-NB in 3GP at 8 kHz.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setAudioSamplingRate(44100);
				recorder.setAudioEncodingBitRate(128000);
				this.createFile(".aac");
			} else {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setAudioSamplingRate(8000);
				this.createFile(".amr");
			}
			recorder.setOutputFile(getFilePath());

			recorder.setOnErrorListener(errorListener);
			recorder.prepare(); // Prepare to Start the media recorder
			recorder.start();
		} catch (IllegalStateException e) {
			this.success = false;
			Logger.e(logTag, "IllegalStateException", e);
		} catch (IOException e) {
			this.success = false;
			Logger.e(logTag, "IOException", e);
		} catch (Exception e) {
			this.success = false;
			Logger.e(logTag, "Exception", e);
		}
	}

	public void stopRecording() {
		if (null != recorder) {
			try {
				// stop throws when no valid audio was captured, for example right after start, and
				// that marks the recording as failed.
				recorder.stop();

			} catch (IllegalStateException e) {
				this.success = false;
				Logger.e(logTag, "IllegalStateException", e);
			} catch (Exception e) {
				this.success = false;
				Logger.e(logTag, "Exception", e);
			} finally {
				// The recorder is released and nulled in every case, so a second stopRecording
				// does nothing.
				recorder.release();
				recorder = null;
			}

		}
	}

	public File getFile() {
		return file;
	}

	public void createFile(String formatFile) {
		// Creates the folder if it is missing; the audio file itself, named like vpvm<millis>.aac,
		// is written by the recorder.
		file = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Voicemails");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Voicemails/vpvm" + System.currentTimeMillis() + formatFile);
		filePath = file.getAbsolutePath();
	}

}
