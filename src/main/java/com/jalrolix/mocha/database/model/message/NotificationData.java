/*
 * Holds a notification's type, title, content, image, target and thread details, mapped to JSON
 * keys by Gson annotations. toJsonString and fromJson use their own org.json format. That format
 * covers only type, title, image, target and content, and it names the image key "img" rather than
 * "image". The nested enums pair each notification kind, pin action and thread type with an int
 * code.
 */
package com.jalrolix.mocha.database.model.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import c.g.b.menu.Logger;

public class NotificationData implements Serializable {
    private static final String logTag = NotificationData.class.getSimpleName();
    /**
     * The field is a long, but setType takes an int, so values set through it stay within int
     * range.
     */
    @SerializedName("type")
    private long type;
    @SerializedName("content")
    private String content;
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;
    @SerializedName("target")
    private String target;
    @SerializedName("threadType")
    private int threadType;
    @SerializedName("expired")
    private long expiredTime;
    @SerializedName("sender")
    private String sender;
    @SerializedName("packetId")
    private String packetId;

    public NotificationData() {
    }

    /** The author of a pinned message and that message's packet id. */
    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getContent() {
        return content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public String getTarget() {
        return target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public long getType() {
        return type;
    }

    /**
     * Returns "" unless both title and target are non-empty. Example: title "Hi", target "t" and
     * image null give a JSON object with no "img" key, because org.json drops a key whose value is
     * null.
     */
    public String toJsonString() {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(target)) {
            JSONObject json = new JSONObject();
            try {
                json.put("title", title);
                json.put("img", image);
                json.put("type", type);
                json.put("target", target);
                json.put("content", content);
            } catch (Exception e) {
                Logger.error(logTag, "Exception", e);
                // A failure returns "", the same result as a missing title or target, so callers
                // cannot tell the two cases apart.
                return "";
            }
            return json.toString();
        }else {
            return "";
        }

    }

    public NotificationData(long type, String content, String title, String image, String target) {
        this.type = type;
        this.content = content;
        this.title = title;
        this.image = image;
        this.target = target;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getThreadType() {
        return threadType;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * Empty or null input leaves every field unchanged. A missing key becomes "" for a string
     * field and 0 for type, so a null image comes back as "" after a round trip. Input that fails
     * to parse is logged and leaves the fields as they were, since only the parse can throw.
     */
    public void fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return;
        try {
            JSONObject json = new JSONObject(jsonString);
            String title = json.optString("title");
            setTitle(title);
            String image = json.optString("img");
            setImage(image);
            // type is stored as a long but read back with optInt, so a value outside int range
            // does not survive a round trip unchanged.
            int type = json.optInt("type");
            setType(type);
            String target = json.optString("target");
            setTarget(target);
            String content = json.optString("content");
            setContent(content);
        } catch (Exception ex) {
            Logger.error(logTag, "Exception", ex);
        }
    }

    /**
     * Each kind keeps its int code in a public, mutable VALUE field.
     */
    public enum NotificationKind {
        TYPE_DEEPLINK(0), TYPE_MESSAGE(1), TYPE_SPECIAL_THREAD(2), TYPE_VOTE(3);
        public int VALUE;

        NotificationKind(int _value) {
            VALUE = _value;
        }
    }

    /**
     * ACTION_PIN is 1 and ACTION_UNPIN is 0. Read the code through VALUE, because ordinal() would
     * give these the other way round.
     */
    public enum PinAction {
        ACTION_PIN(1), ACTION_UNPIN(0);
        public int VALUE;

        PinAction(int value) {
            this.VALUE = value;
        }
    }

    public enum ThreadType {
        THREAD_CONTACT(1), THREAD_STRANGER(2), THREAD_GROUP(3);

        public int VALUE;

        ThreadType(int _value) {
            VALUE = _value;
        }
    }

}
