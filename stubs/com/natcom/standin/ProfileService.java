// Stand-in for the app's own profile service, which can't be had: each account's own data (name,
// status, gender, birthday, avatar), kept per number, through the URL table's keys.
// - UPDATE_USER_INFO / GET_USER_INFO (SignedRequest: msisdn, the fields, timestamp and security =
//   sign(msisdn + name + status + gender + birthday + token + timestamp), the fields left out for
//   GET): {"code":200,"data":{"name","status","gender","birthday","avatar_url","avatar_version"}},
//   encrypted with the token as SecurityHelper.decrypt reads it; {"code":401} for a bad signature.
// - GET_PROFILE_V2 (KeengUserBusiness.fetchUserInfo: the template formatted with the encoded
//   msisdn, the timestamp and security = sign(msisdn + token + timestamp)): {"code":200,"data":
//   {"id","msisdn","name","status","birthday","avatar","sessionToken"}} (UserInfo), encrypted with
//   the token.
// - SET_DEVICE_ID (DeviceUtils.sendDeviceId: imei, distributionChannel): the device is kept.
// The avatar is the last AVATAR_UPLOAD (FileStore).
package com.natcom.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileService {
    private final AccountStore accounts;
    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final List<String> devices = new ArrayList<>();

    ProfileService(ApiServer api, AccountStore accounts) {
        this.accounts = accounts;
        api.serve("UPDATE_USER_INFO", request -> userInfo(request, true));
        api.serve("GET_USER_INFO", request -> userInfo(request, false));
        api.serve("GET_PROFILE_V2", ApiServer.KEYED + "GET_PROFILE_V2?msisdn=%s&timestamp=%s&security=%s", this::profileV2);
        api.serve("SET_DEVICE_ID", this::deviceId);
    }

    private synchronized JsonObject profile(String msisdn) {
        return profiles.computeIfAbsent(msisdn, number -> new JsonObject());
    }

    /** The name the account gave in its profile, or null. */
    synchronized String nameOf(String number) {
        JsonObject profile = profiles.get(AccountStore.normalize(number));
        return profile == null || !profile.has("name") ? null : profile.get("name").getAsString();
    }

    /** The status the account gave in its profile, or null. */
    synchronized String statusOf(String number) {
        JsonObject profile = profiles.get(AccountStore.normalize(number));
        return profile == null || !profile.has("status") ? null : profile.get("status").getAsString();
    }

    synchronized void setAvatar(String number, String link) {
        JsonObject profile = profile(AccountStore.normalize(number));
        profile.addProperty("avatar_url", link);
        profile.addProperty("avatar_version", String.valueOf(profile.has("avatar_version")
                ? Integer.parseInt(profile.get("avatar_version").getAsString()) + 1 : 1));
    }

    private String userInfo(ApiServer.Request request, boolean update) {
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        if (account == null || account.token == null) return ApiServer.fail(401, "unknown account").toString();
        String[] fields = {"name", "status", "gender", "birthday"};
        StringBuilder signed = new StringBuilder(request.get("msisdn"));
        if (update) for (String field : fields) signed.append(request.get(field));
        signed.append(account.token).append(request.get("timestamp"));
        JsonObject reply;
        if (!accounts.checkSignature(msisdn, signed.toString(), request.get("security"))) {
            reply = ApiServer.fail(401, "bad signature");
        } else {
            synchronized (this) {
                JsonObject profile = profile(msisdn);
                if (update) for (String field : fields) profile.addProperty(field, request.get(field));
                reply = ApiServer.ok(profile.deepCopy());
            }
        }
        return ApiServer.encrypt(reply.toString(), account.token);
    }

    private String profileV2(ApiServer.Request request) {
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        if (account == null || account.token == null) return ApiServer.fail(401, "unknown account").toString();
        JsonObject reply;
        if (!accounts.checkSignature(msisdn, request.get("msisdn") + account.token + request.get("timestamp"), request.get("security"))) {
            reply = ApiServer.fail(401, "bad signature");
        } else {
            JsonObject user = new JsonObject();
            synchronized (this) {
                JsonObject profile = profile(msisdn);
                user.addProperty("id", msisdn);
                user.addProperty("msisdn", msisdn);
                for (String field : new String[]{"name", "status", "birthday"}) {
                    if (profile.has(field)) user.add(field, profile.get(field));
                }
                if (profile.has("avatar_url")) user.add("avatar", profile.get("avatar_url"));
                // the music service's session (MusicService's song upload) is the account's token
                user.addProperty("sessionToken", account.token);
            }
            reply = ApiServer.ok(user);
        }
        return ApiServer.encrypt(reply.toString(), account.token);
    }

    private synchronized String deviceId(ApiServer.Request request) {
        String imei = request.get("imei");
        if (imei == null) return ApiServer.fail(400, "no device id").toString();
        devices.add(imei + " " + request.get("distributionChannel"));
        return ApiServer.ok(new JsonObject()).toString();
    }
}
