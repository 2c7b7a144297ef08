package com.jalrolix.mocha.helper.image;

import android.os.Environment;

import java.io.File;

/** The app's album in the shared public pictures directory (Android 2.2 and later). */
class ExternalStorage extends ImageStorage {
    @Override
    File getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ALBUM_NAME);
    }
}
