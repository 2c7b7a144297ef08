/*
 * Checks that restoring a backup unpacks the archive's normal entries into the app's files
 * directory, and that an entry whose path climbs out with ../ writes nothing outside it.
 */
package com.jalrolix.mocha.module.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalrolix.mocha.app.ApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The restore unpacks the downloaded archive into filesDir, and nothing outside it. */
@RunWith(RobolectricTestRunner.class)
public class BackupUtilsTest {
    @Test
    public void unzipKeepsEntriesInsideFilesDir() throws Exception {
        File filesDir = ApplicationController.getInstance().getFilesDir();
        // The archive sits next to filesDir, in its parent, where the climbing entry would also
        // land.
        File zip = new File(filesDir.getParentFile(), "backup.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A normal entry, expected to end up as filesDir/backup.txt with its bytes unchanged.
            out.putNextEntry(new ZipEntry("backup.txt"));
            out.write("1{}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            // This path resolves to filesDir's parent, outside the restore target.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        BackupUtils.unzipToInternalStorage(zip);
        assertEquals("1{}", new String(Files.readAllBytes(new File(filesDir, "backup.txt").toPath()), StandardCharsets.UTF_8));
        // No file may appear where the climbing entry points.
        assertFalse(new File(filesDir.getParentFile(), "escaped.txt").exists());
    }
}
