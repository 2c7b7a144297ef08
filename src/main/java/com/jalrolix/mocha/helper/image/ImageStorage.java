package com.jalrolix.mocha.helper.image;

import java.io.File;

/**
 * Where the camera pictures of the app are kept. ImageHelper picks the form that the device's
 * Android version offers.
 */
abstract class ImageStorage {
    /** The album folder name under the pictures directory. */
    static final String ALBUM_NAME = "SuperApp";

    /** The directory for new pictures; it may not exist yet. */
    abstract File getDirectory();
}
