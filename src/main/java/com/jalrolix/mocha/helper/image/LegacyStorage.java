package com.jalrolix.mocha.helper.image;

import android.os.Environment;

import java.io.File;

/** The app's album under the DCIM folder of the external storage (before Android 2.2). */
class LegacyStorage extends ImageStorage {
    @Override
    File getDirectory() {
        return new File(Environment.getExternalStorageDirectory() + "/DCIM/", ALBUM_NAME);
    }
}
