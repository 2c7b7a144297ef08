// Stand-in for the app's own chat backup service, which can't be had: BACKUP_UPLOAD of the URL
// table (BackupManager's multipart POST: "msisdn", "type", and the encrypted backup as the file
// "uploadfile") keeps the account's latest backup, and answers {"errorCode":200} when it kept it
// ({"errorCode":401} for a number without an account, 400 without a file). The kept backup is
// served back, as the restore downloads it (DbImporter: a GET of the whole file), under
// FILES + the number. The app's code names no request that tells it an account has a backup (the
// restore screen is given the address, size and time), so a host or a test reads them here:
// backupUrl(number), size(number), time(number).
package com.natcom.standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class BackupService {
    static final String FILES = "/standin/backup-file/";

    private static final class Backup {
        final byte[] data;
        final long time;

        Backup(byte[] data, long time) {
            this.data = data;
            this.time = time;
        }
    }

    private final ApiServer api;
    private final AccountStore accounts;
    private final Map<String, Backup> backups = new HashMap<>();

    BackupService(ApiServer api, AccountStore accounts) {
        this.api = api;
        this.accounts = accounts;
        api.serve("BACKUP_UPLOAD", this::upload);
        api.serveFiles(FILES, this::file);
    }

    private synchronized String upload(ApiServer.Request request) {
        String msisdn = request.msisdn();
        JsonObject reply = new JsonObject();
        byte[] data = request.files.get("uploadfile");
        if (!accounts.exists(msisdn)) {
            reply.addProperty("errorCode", 401);
            reply.addProperty("desc", "unknown account");
        } else if (data == null || data.length == 0) {
            reply.addProperty("errorCode", 400);
            reply.addProperty("desc", "no backup file");
        } else {
            backups.put(msisdn, new Backup(data, System.currentTimeMillis()));
            reply.addProperty("errorCode", 200);
            reply.addProperty("desc", "backup kept (" + data.length + " bytes)");
        }
        return reply.toString();
    }

    private synchronized byte[] file(String msisdn) {
        Backup backup = backups.get(AccountStore.normalize(msisdn));
        return backup == null ? null : backup.data;
    }

    /** Where the account's backup is downloaded, or null when it has none. */
    public synchronized String backupUrl(String number) {
        String msisdn = AccountStore.normalize(number);
        return backups.containsKey(msisdn) ? api.baseUrl() + FILES + msisdn : null;
    }

    /** The size in bytes of the account's backup, 0 when it has none. */
    public synchronized long size(String number) {
        Backup backup = backups.get(AccountStore.normalize(number));
        return backup == null ? 0 : backup.data.length;
    }

    /** When the account's backup was kept (ms), 0 when it has none. */
    public synchronized long time(String number) {
        Backup backup = backups.get(AccountStore.normalize(number));
        return backup == null ? 0 : backup.time;
    }
}
