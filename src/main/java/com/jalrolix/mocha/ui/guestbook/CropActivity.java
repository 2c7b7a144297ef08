/*
 * Lets the user crop the picture named by the "file_path" extra and saves the crop as a PNG at
 * "file_output_path". onCreate reads both extras and loads the image into the crop view. The save
 * button crops on the UI thread, writes the file on a worker thread through writePng, then goes
 * back to the UI thread to set the result and finish. The output path is kept in a field so that
 * save can use it after onCreate. A missing extra, the discard button or a failed write each end
 * the screen with RESULT_CANCELED.
 */
package com.jalrolix.mocha.ui.guestbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.CropImageNew.CropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at "file_path" for the guest-book editor and writes the crop as a PNG (so a
 * sticker keeps its transparency) to "file_output_path". The result carries that path and the
 * crop's "file_width" and "file_height"; a cancel returns no data.
 */
public class CropActivity extends AppCompatActivity {
    private static final String TAG = CropActivity.class.getSimpleName();

    private CropView cropView;
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_book_crop);
        cropView = findViewById(R.id.crop_view);
        String filePath = getIntent().getStringExtra("file_path");
        outputPath = getIntent().getStringExtra("file_output_path");
        // Without either path there is nothing to load or nowhere to write, so the screen closes
        // at once with a cancel, before any button listener is set.
        if (filePath == null || outputPath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.getImageLoader().load(new File(filePath).exists() ? filePath : "file://" + filePath);
        findViewById(R.id.discard).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.save).setOnClickListener(v -> save());
    }

    private void save() {
        final Bitmap cropped = cropView.getCroppedImage();
        if (cropped == null) {
            Toast.makeText(this, R.string.e601_error_but_undefined, Toast.LENGTH_SHORT).show();
            return;
        }
        // Compressing and writing the PNG runs off the UI thread; the result and finish are posted
        // back with runOnUiThread because they act on the activity.
        new Thread(() -> {
            boolean saved = writePng(cropped, new File(outputPath));
            runOnUiThread(() -> {
                if (saved) {
                    Intent data = new Intent();
                    data.putExtra("file_output_path", outputPath);
                    data.putExtra("file_width", cropped.getWidth());
                    data.putExtra("file_height", cropped.getHeight());
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            });
        }).start();
    }

    /**
     * Returns true only when the parent folder exists or can be made and compress reports success;
     * a folder or stream error is logged and gives false. PNG is lossless, so the quality of 100
     * has no effect, and try-with-resources closes the stream whatever compress returns.
     */
    static boolean writePng(Bitmap bitmap, File file) {
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            Logger.error(TAG, "cannot create " + folder);
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error(TAG, "cannot write " + file, e);
            return false;
        }
    }
}
