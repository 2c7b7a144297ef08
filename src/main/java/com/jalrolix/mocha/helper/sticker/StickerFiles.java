/*
 * Keeps sticker collections under ROOT_PATH/.Sticker/<collection id>/ and builds their remote
 * addresses. getStickerDir creates that folder on demand, and getCollectionZipPath places the
 * downloaded zip inside it. unzipFile extracts the zip there, asks the sticker manager to load the
 * collection and deletes the zip. getCollectionDownloadUrl signs a download request with the
 * active account's token. Methods that touch external storage return null or do nothing when it is
 * not mounted.
 */
package com.jalrolix.mocha.helper.sticker;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StickerFiles {
    private static final String TAG = StickerFiles.class.getSimpleName();
    /**
     * Returns null when external storage is not mounted, so callers must check; otherwise the
     * folder is created if absent, e.g. collection 12 gives ROOT_PATH + "/.Sticker/12/".
     */
    public static File getStickerDir(int collectionId) {
        String stickerDirStr;
        File  stickerDirFile;
        String  storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) return  null;
        stickerDirStr = AppConstants.StoragePaths.ROOT_PATH +"/.Sticker/" +collectionId + "/";
        stickerDirFile = new File(stickerDirStr);
        if(!stickerDirFile.exists()){
            stickerDirFile.mkdirs();
        }
        return stickerDirFile;
    }
    public static File getCollectionDir(StickerCollection collection) {
        return getStickerDir(collection.getServerId());
    }
    /**
     * The zip is named after the server id and sits inside that same folder, e.g. server id 12
     * gives .../.Sticker/12/12.zip.
     */
    public static String getCollectionZipPath(StickerCollection collection) {
        File stickerDirFile = getCollectionDir(collection);
        if(stickerDirFile == null) return null;
        return stickerDirFile.getPath() + "/" +  collection.getServerId() + ".zip";
    }
    /**
     * Builds the signed download url of a sticker collection, or null when there is no activated
     * account (AccountManager2). It is signed with the account's token, as the store's list is
     * (StickerManager).
     **/
    public static String getCollectionDownloadUrl(StickerCollection collection, ApplicationController application) {
        UserInfo2 userInfo2 = application.getAccountManager().getCurrentAccount();

        // A url is built only when an account exists, is valid and the account manager reports it
        // activated.
        if (userInfo2 != null && userInfo2.isValid() && application.getAccountManager().isActivated()) {
            long timestamp = TimeHelper.getCurrentTime();
            long colectionId = collection.getServerId();
            String msisdn = SecurityHelper.encode(userInfo2.getMsisdn());
            String apiKey = userInfo2.getToken();
            // The signature input joins the raw msisdn, collection id, token and timestamp with no
            // separators, while the url carries the encoded msisdn.
            String informationToComputeSecurity = userInfo2.getMsisdn() + colectionId + apiKey + timestamp;
            String security = SecurityHelper.encode(SecurityHelper.sign(application, informationToComputeSecurity, apiKey));
            // Positions 1 to 4 (encoded msisdn, collection id, timestamp, signature) fill the
            // template from DomainConfig; the appended query takes positions 5 and 6, the last
            // info update and the last server update.
            return String.format(DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.DOWNLOAD_STICKER_COLLECTION)+"&modifyDate=%5$s&modifyItem=%6$s", msisdn, String.valueOf(colectionId), String.valueOf(timestamp), security, collection.getLastInfoUpdate(), collection.getLastServerUpdate());
        }
        return null;
    }

    /**
     * Returns a remote url on the file domain, not a local path: collection 3, sticker 7 gives
     * <domain>/sticker/3/7.png.
     */
    public static String getStickerImagePath(Context context, int collectionId, int stickerId) {
        String FIlE_DOMAIN = DomainConfig.getInstance(context).getFileV1Domain();
        return FIlE_DOMAIN +"/sticker/"+ collectionId + "/" + stickerId + ".png";
    }
    /**
     * Does nothing for an empty zip path or output folder, or when storage is unmounted. An error
     * in one entry is logged and the loop moves to the next; an error outside an entry ends
     * extraction without reloading the collection.
     */
    public static  void unzipFile(ApplicationController app,final int colectionId, final String pathZip, final String outPutFolder){
        if (TextUtils.isEmpty(pathZip) || TextUtils.isEmpty(outPutFolder)) return;
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) return;
        File file = new File(pathZip);
        File folder = new File(outPutFolder);
        InputStream is = null;
        BufferedInputStream bs = null;
        ZipInputStream zin = null;
        try {
            if (!folder.isDirectory()) folder.mkdirs();
            if (file.exists()) {
                is = new FileInputStream(file);
                bs = new BufferedInputStream(is);
                zin = new ZipInputStream(bs);
                ZipEntry zipEntry = null;
                byte[] buffer = new byte[4096];
                int read;
                String outputFolderPath = folder.getPath();
                while ((zipEntry = zin.getNextEntry()) != null) {
                    FileOutputStream fo = null;
                    BufferedOutputStream out = null;
                    try {
                        // Entry names come from the archive and may hold .. or sub-paths; the
                        // separator appended in the check below keeps a sibling folder such as
                        // stickers2 from passing for stickers.
                        File entryFile = new File(outputFolderPath + "/" + zipEntry.getName());
                        // skip entries that would be written outside the output folder
                        if (!entryFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                            // continue still runs the finally below, which has no stream to close
                            // here.
                            continue;
                        }
                        if (zipEntry.isDirectory()) {
                            entryFile.mkdirs();
                        } else {
                            fo = new FileOutputStream(entryFile);
                            out = new BufferedOutputStream(fo, buffer.length);
                            // read returns -1 at the end of the current entry, so this loop copies
                            // exactly one entry.
                            while ((read = zin.read(buffer, 0, buffer.length)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception", e);
                    } finally {
                        if (null != out) {
                            try {
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                Logger.e(TAG, "Exception", e);
                            }
                        }

                        if (null != fo) {
                            try {
                                fo.flush();
                                fo.close();
                            } catch (Exception e) {
                                Logger.e(TAG, "Exception", e);
                            }
                        }

                    }
                }
                // Reached only after the loop ends, even if some entries were skipped or failed.
                app.getStickerManager().loadCollectionFromFile(colectionId);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                }
            }

            if (bs != null) {
                try {
                    bs.close();
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                }
            }

            // the zip file is only deleted once its stream is closed
            try {
                if (is != null) {
                    is.close();
                }
                // This runs whatever happened above, so the zip is removed even when extraction
                // failed or the file never existed.
                file.delete();
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
            }

        }
    }
}
