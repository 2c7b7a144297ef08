/*
 * Maps a parsed backup record onto a thread model, and extracts a zip archive into the app's files
 * directory while refusing entries whose paths resolve outside it. During a restore the downloaded
 * backup is decrypted to a zip and passed to the extractor. The extracted text file is then read,
 * and each thread line in it goes through the record mapper.
 */
package com.jalrolix.mocha.module.backup;

import android.text.TextUtils;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.backup.BackupRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BackupUtils {
    public static final String TAG = "BackupUtils";
    /**
     * Copies each record field onto the given model and returns that same instance.
     * Comma-separated number strings become string lists, so "a,b" gives [a, b]. An empty or null
     * string leaves the model's existing list as it was.
     */
    public static ThreadModel copyFromBackup(ThreadModel threadModel,BackupRecord backupRecord){
        threadModel.setThreadMode(backupRecord.getThreadMode());
        threadModel.setName(backupRecord.getThreadName());
        threadModel.setThreadType(backupRecord.getRawTypeCode()-100);
        threadModel.setOwnerNumber(backupRecord.getOwnerNumber());
        String pnumbers = backupRecord.getPhoneNumbers();
        if (!TextUtils.isEmpty(pnumbers)){
            ArrayList<String>phoneNumbers = new ArrayList<>();
            for (String str:pnumbers.split(",")){
                phoneNumbers.add(str);
            }
            threadModel.setPhoneNumbers(phoneNumbers);
        }
        threadModel.setDraftMessage(backupRecord.getDraftMessage());
        threadModel.setUnreadMessages(backupRecord.getUnreadMessages());
        threadModel.setSource(backupRecord.getSource());
        threadModel.setAvatar(backupRecord.getAvatar());
        threadModel.setTimeOfLast(backupRecord.getTimeOfLast());
        String senders = backupRecord.getPendingNumbers();
        if (!TextUtils.isEmpty(senders)){
            ArrayList<String>phoneNumbers = new ArrayList<>();
            for (String str:senders.split(",")){
                phoneNumbers.add(str);
            }
            threadModel.setPendingNumbers(phoneNumbers);
        }
        // The thread type is set a second time here from getTypeCode, so the returned model holds
        // this value, not the one set from the raw code above.
        threadModel.setThreadType(backupRecord.getTypeCode());
        threadModel.setPinned(backupRecord.getPinned());





        return  threadModel ;
    }
    /**
     * Walks the entries in order, creating directories and writing each file entry in 1 KB chunks.
     * Entries that resolveInside rejects are skipped. A nested file's parent folders are created
     * first so the output stream can open.
     */
    public static void unzipToInternalStorage(File f) {
        FileInputStream is = null;
        ZipInputStream zis = null;
        try {
            is = new FileInputStream(f);
            zis = new ZipInputStream(is);

            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                File target = resolveInside(ApplicationController.getInstance().getFilesDir(), ze.getName());
                if (target == null) {
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    File fmd = target;
                    if (!fmd.isDirectory()) {
                        fmd.mkdirs();
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory()) {
                    parent.mkdirs();
                }
                FileOutputStream fout = new FileOutputStream(target);

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                zis.closeEntry();
                fout.close();
            }

        } catch (Exception e) {
            // extraction stops silently; callers check for the extracted file
        } finally {
            try {
                if (zis != null)
                    zis.close();
            } catch (Exception e) {
                Logger.error(TAG, "unzipToInternalStorage Exception", e);
            }
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                Logger.error(TAG, "unzipToInternalStorage Exception", e);
            }
        }
    }

    /**
     * Returns the entry's file only when its canonical path is the base itself or lies under it,
     * and null otherwise. With base /data/files, "../x" canonicalizes to /data/x and is rejected.
     * "../files2/y" gives /data/files2/y, which is also rejected because the prefix check appends
     * the separator.
     */
    private static File resolveInside(File baseDir, String name) throws IOException {
        File target = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            return null;
        }
        return target;
    }



}
