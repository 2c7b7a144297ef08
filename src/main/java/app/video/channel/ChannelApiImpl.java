/*
 * Sends the channel requests of the video tab over HTTP and turns their JSON answers into
 * DataListener or ChannelCallback calls. Each request is begun by channelGet or channelPost, which
 * prefix the channel path and add the current account's msisdn. send or sendForChannel then
 * attaches a callback that reads the envelope through readData and readError, and calls build().
 * Results arrive later through those callbacks. setFollowed is the one call whose answer goes
 * nowhere.
 */
package app.video.channel;

import api.request.BaseApi;
import api.request.DataListener;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import app.video.callback.ChannelCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.ChannelStatistical;

/**
 * The channel service of the video tab, on the Mocha video domain. Answers are JSON
 * {"code": 200, "data": ...}; any other code is an error whose message is "desc".
 */
public class ChannelApiImpl extends BaseApi implements ChannelApi {
    private static final String PATH = "/onMediaBackendBiz/onmedia/channel/";

    public ChannelApiImpl(ApplicationController application) {
        super(application);
    }

    private HttpRequest.RequestBuilder channelGet(String method) {
        // The msisdn is read from the account manager each time a request is begun, so a request
        // carries the account that is current at that moment.
        return get(getDomainMochaVideo(), PATH + method).addParam("msisdn", getAccountManager().getMsisdn());
    }

    private HttpRequest.RequestBuilder channelPost(String method) {
        return post(getDomainMochaVideo(), PATH + method).addParam("msisdn", getAccountManager().getMsisdn());
    }

    /**
     * The "data" of a successful answer (JsonNull when absent), or null for an error answer.
     */
    private static JsonElement readData(String response) {
        // Text that is not a JSON object throws here, and since the callers run inside onSuccess,
        // the exception leaves the callback. A missing "code" counts as an error. For example,
        // {"code":200} gives JsonNull and {"code":500,"desc":"busy"} gives null.
        JsonObject object = new JsonParser().parse(response).getAsJsonObject();
        if (!object.has("code") || object.get("code").getAsInt() != 200) return null;
        JsonElement data = object.get("data");
        return data == null ? com.google.gson.JsonNull.INSTANCE : data;
    }

    private static String readError(String response) {
        JsonObject object = new JsonParser().parse(response).getAsJsonObject();
        // An answer without "desc" gives an empty error message.
        return object.has("desc") ? object.get("desc").getAsString() : "";
    }

    private <T> void send(HttpRequest.RequestBuilder builder, final Class<T> type, final DataListener<T> listener) {
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                // The answer is parsed before the listener check, so unreadable text throws even
                // when nobody listens. Data is read as the given class and delivered with an empty
                // tag. A missing "data" reaches the listener as null.
                JsonElement data = readData(response);
                if (listener == null) return;
                if (data == null) {
                    listener.onError(readError(response));
                } else {
                    listener.onData("", gson.fromJson(data, type));
                }
            }

            @Override
            public void onFailure(String error) {
                if (listener != null) listener.onError(error);
            }

            @Override
            public void onCompleted() {
                if (listener != null) listener.onComplete();
            }
        });
        builder.build();
    }

    /**
     * Answers with the channel, onNoChannels when there is none, or the error.
     */
    private void sendForChannel(HttpRequest.RequestBuilder builder, final ChannelCallback callback) {
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback == null) return;
                JsonElement data = readData(response);
                if (data == null) {
                    callback.onError(readError(response));
                    return;
                }
                // Three cases end in onNoChannels: data {"id":""}, an array, or a missing "data".
                // Only an object whose id is non-empty reaches onChannel. This callback receives
                // only onChannel, onNoChannels or onError.
                Channel channel = data.isJsonObject() ? gson.fromJson(data, Channel.class) : null;
                if (channel == null || channel.getId() == null || channel.getId().isEmpty()) {
                    callback.onNoChannels();
                } else {
                    callback.onChannel(channel);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) callback.onError(error);
            }
        });
        builder.build();
    }

    /**
     * The user's own channel.
     */
    @Override
    public void loadChannels(DataListener<Channel> listener) {
        // This uses the same "mine" endpoint as loadChannelsOld. This form hands over the parsed
        // channel as is, without the empty-id check.
        send(channelGet("mine"), Channel.class, listener);
    }

    @Override
    @Deprecated
    public void loadChannelsOld(ChannelCallback callback) {
        sendForChannel(channelGet("mine"), callback);
    }

    @Override
    public void getChannelStatistical(String idChannel, DataListener<ChannelStatistical> listener) {
        // The answer's data is read as a ChannelStatistical for the given channel id.
        send(channelGet("statistical").addParam("channelId", idChannel), ChannelStatistical.class, listener);
    }

    @Override
    public void getChannelDetail(String idChannel, ChannelCallback callback) {
        sendForChannel(channelGet("info").addParam("channelId", idChannel), callback);
    }

    /**
     * Follows or unfollows the channel on the server; the answer is not waited for.
     */
    @Override
    public void setFollowed(String channelId, boolean followed) {
        // status is "1" to follow and "0" to unfollow. The success handler is empty and no
        // listener is taken, so the caller never hears how it went.
        channelPost("follow")
                .addParam("channelId", channelId)
                .addParam("status", followed ? "1" : "0")
                .setCallback(new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                    }
                })
                .build();
    }

    /**
     * Creates the user's channel (create is true) or saves its changes, and answers with the
     * channel as the server keeps it.
     */
    @Override
    public void updateChannel(boolean create, Channel newChannel, ChannelCallback callback) {
        // newChannel must be non-null because each field is read from it, and its id is sent even
        // when creating. The reply goes through sendForChannel, so a reply with an empty id ends
        // in onNoChannels.
        HttpRequest.RequestBuilder builder = channelPost(create ? "create" : "update")
                .addParam("channelId", newChannel.getId())
                .addParam("name", newChannel.getName())
                .addParam("description", newChannel.getDescription())
                .addParam("urlImage", newChannel.getUrlImage())
                .addParam("urlImageCover", newChannel.getUrlImageCover());
        sendForChannel(builder, callback);
    }
}
