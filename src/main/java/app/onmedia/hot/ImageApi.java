package app.onmedia.hot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.ProfileImageCallback;
import com.jalrolix.mocha.helper.action.SecurityHelper;

import api.request.BaseApi;
import app.core.main.network.callback.ImageRemoveCallbacks;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Removes a picture of the user's profile album on the server (the image viewer's "delete image").
 * The request is signed like the other account calls: security = sign(msisdn + id + token +
 * timestamp, token). The server answers {"code", "desc", "data"}; code 200 is success.
 */
public class ImageApi extends BaseApi {
    private static final String PATH = "/ReengBackendBiz/profile/album/remove";

    public ImageApi(ApplicationController app) {
        super(app);
    }

    /** The image named by its id (the viewer sends its time value); the reply's data is its url. */
    public void deleteImage(CompositeDisposable session, String imageId,
                            final ImageRemoveCallbacks.FeedChangeListener listener) {
        send(session, imageId, new Reply() {
            @Override
            void onDone(int code, JsonObject json) {
                if (code == 200) {
                    listener.onImageRemoved(json.has("data") && !json.get("data").isJsonNull()
                            ? json.get("data").getAsString() : "");
                } else {
                    listener.onRequestError(json != null && json.has("desc") ? json.get("desc").getAsString() : "");
                }
            }
        });
    }

    /** An album picture by its server id. */
    public void deleteImage(CompositeDisposable session, ImageProfile image, final ProfileImageCallback listener) {
        send(session, image.getIdServerString(), new Reply() {
            @Override
            void onDone(int code, JsonObject json) {
                if (code == 200) listener.onResponse();
                else listener.onError(code);
            }
        });
    }

    private abstract static class Reply {
        /** code -1 when the request failed or the reply is not JSON (json is then null). */
        abstract void onDone(int code, JsonObject json);
    }

    private void send(CompositeDisposable session, String imageId, final Reply reply) {
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = getAccountManager().getMsisdn();
        String token = getAccountManager().getToken();
        HttpRequest.RequestBuilder request = post(getDomainFile(), PATH);
        request.addParam("msisdn", msisdn);
        request.addParam("id", imageId);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", SecurityHelper.sign(application, msisdn + imageId + token + timestamp, token));
        request.setDisposable(session);
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                JsonObject json;
                try {
                    json = new JsonParser().parse(response).getAsJsonObject();
                } catch (RuntimeException e) {
                    reply.onDone(-1, null);
                    return;
                }
                reply.onDone(json.has("code") ? json.get("code").getAsInt() : -1, json);
            }

            @Override
            public void onFailure(String error) {
                reply.onDone(-1, null);
            }
        });
        request.build();
    }
}
