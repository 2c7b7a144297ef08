/*
 * Checks that a file's checksum, used to decide whether a cached file can still be reused, follows
 * its bytes. The check accepts the stored sum in upper case, and fails once a byte changes or the
 * file is gone.
 */
package com.jalrolix.mocha.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MD5Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cachedFileIsReusedOnlyWhileItsBytesAreUnchanged() throws Exception {
        File file = folder.newFile("photo.jpg");
        write(file, "abc");
        String stored = MD5.getChecksum(file);

        // A file holding the three bytes of "abc" gives this lower-case hex sum.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", stored);
        // Matching is case-insensitive: the upper-case form of the stored sum still passes.
        assertTrue(MD5.checkMD5(stored.toUpperCase(), file));

        // Changing one character changes the sum, so the cached copy no longer counts.
        write(file, "abd");
        assertFalse(MD5.checkMD5(stored, file));
        assertFalse(MD5.checkMD5(stored, new File(folder.getRoot(), "gone.jpg")));
        // A missing file gives no checksum at all, not an empty string.
        assertNull(MD5.getChecksum(new File(folder.getRoot(), "gone.jpg")));
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
