// Stand-in for the app's own file and image servers, which can't be had: the uploads of the URL
// table's keys are kept in memory under an id of the stand-in's, and served back.
// - FILE_UPLOAD_URL (FileTransferManager.uploadChatFile: multipart "uploadfile" with msisdn, type
//   and token, on the image domain): a chat image, file, voice or video; {"errorCode":0,
//   "desc":id, "link":path (joined to the domain by the app), "thumb":path (images)}, or
//   {"errorCode":401} for a wrong token, 400 without a file.
// - FILE_DOWNLOAD_URL (downloadChatFile: the template formatted with the URL-encoded msisdn, the
//   token and the file id): the kept file by its id, for a number whose token it is.
// - AVATAR_UPLOAD (security = sign(msisdn + token + timestamp)): the account's avatar, which the
//   profile (ProfileService) then names; IMAGE_COVER_UPLOAD_URL (token) and
//   IMAGE_PROFILE_UPLOAD_URL (security = sign(msisdn + countryCode + languageCode + "image" +
//   token + timestamp)): {"errorCode":200, "desc":id, "link":full address}; 401 otherwise.
// - UPLOAD_IMAGE_SOCIAL_ONMEDIA (token, ratio): {"errorCode":0, "desc":id, "link", "thumb":full
//   addresses, "ratio"}.
// Every kept file is also served by its link, FILES + id (GET); a test reads the headers it came
// with by its id (headers).
package com.natcom.standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FileStore {
    static final String FILES = "/standin/files/";

    private final ApiServer api;
    private final AccountStore accounts;
    private final ProfileService profiles;
    private final SecureRandom random = new SecureRandom();
    /** The kept uploads by id. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** The headers each kept upload came with, by id. */
    private final Map<String, Map<String, String>> uploadHeaders = new HashMap<>();

    FileStore(ApiServer api, AccountStore accounts, ProfileService profiles) {
        this.api = api;
        this.accounts = accounts;
        this.profiles = profiles;
        api.serve("FILE_UPLOAD_URL", this::chatUpload);
        api.serveDownload("FILE_DOWNLOAD_URL", ApiServer.KEYED + "FILE_DOWNLOAD_URL?msisdn=%s&token=%s&id=%s", this::download);
        api.serve("AVATAR_UPLOAD", request -> imageUpload(request, request.get("msisdn") + token(request)
                + request.get("timestamp")));
        api.serve("IMAGE_PROFILE_UPLOAD_URL", request -> imageUpload(request, request.get("msisdn")
                + request.get("countryCode") + request.get("languageCode") + "image" + token(request) + request.get("timestamp")));
        api.serve("IMAGE_COVER_UPLOAD_URL", request -> imageUpload(request, null));
        api.serve("UPLOAD_IMAGE_SOCIAL_ONMEDIA", this::socialUpload);
        api.serveFiles(FILES, this::file);
    }

    private String token(ApiServer.Request request) {
        AccountStore.Account account = accounts.get(request.msisdn());
        return account == null ? "" : account.token;
    }

    /** True when the request's token (or, given the signed text, its security) is the account's. */
    private boolean signedIn(ApiServer.Request request, String signed) {
        if (signed == null) return accounts.loginByToken(request.msisdn(), request.get("token")) != null;
        return accounts.checkSignature(request.msisdn(), signed, request.get("security"));
    }

    private synchronized String keep(ApiServer.Request request) {
        byte[] id = new byte[12];
        random.nextBytes(id);
        StringBuilder text = new StringBuilder();
        for (byte b : id) text.append(String.format("%02x", b));
        uploads.put(text.toString(), request.files.get("uploadfile"));
        uploadHeaders.put(text.toString(), request.headers);
        return text.toString();
    }

    private static JsonObject refused(int code, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        reply.addProperty("desc", desc);
        return reply;
    }

    private static boolean hasFile(ApiServer.Request request) {
        byte[] file = request.files.get("uploadfile");
        return file != null && file.length > 0;
    }

    private String chatUpload(ApiServer.Request request) {
        if (!signedIn(request, null)) return refused(401, "unknown account").toString();
        if (!hasFile(request)) return refused(400, "no file").toString();
        String id = keep(request);
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", 0);
        reply.addProperty("desc", id);
        reply.addProperty("link", FILES + id);
        if ("image".equals(request.get("type"))) reply.addProperty("thumb", FILES + id);
        return reply.toString();
    }

    private byte[] download(ApiServer.Request request) {
        if (accounts.loginByToken(request.msisdn(), request.get("token")) == null) return null;
        return file(request.get("id"));
    }

    private String imageUpload(ApiServer.Request request, String signed) {
        if (!signedIn(request, signed)) return refused(401, "unknown account").toString();
        if (!hasFile(request)) return refused(400, "no file").toString();
        String id = keep(request);
        String link = api.baseUrl() + FILES + id;
        if (request.path.equals(ApiServer.KEYED + "AVATAR_UPLOAD")) profiles.setAvatar(request.msisdn(), link);
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", 200);
        reply.addProperty("desc", id);
        reply.addProperty("link", link);
        return reply.toString();
    }

    private String socialUpload(ApiServer.Request request) {
        if (!signedIn(request, null)) return refused(401, "unknown account").toString();
        if (!hasFile(request)) return refused(400, "no file").toString();
        String id = keep(request);
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", 0);
        reply.addProperty("desc", id);
        reply.addProperty("link", api.baseUrl() + FILES + id);
        reply.addProperty("thumb", api.baseUrl() + FILES + id);
        reply.addProperty("ratio", request.get("ratio") == null ? "1" : request.get("ratio"));
        return reply.toString();
    }

    /** The headers (lower-case names) the upload of this id came with, or null for no such upload. */
    public synchronized Map<String, String> headers(String id) {
        return uploadHeaders.get(id);
    }

    private synchronized byte[] file(String id) {
        return id == null ? null : uploads.get(id);
    }
}
