/*
 * Describes the message being replied to: member, sub-type, body, image link, local file path,
 * message id and an enabled flag. toJson and toJsonWithFilePath write the same keys, and the
 * second also writes "filePath". fromJson reads all of these keys back. The enabled flag is never
 * serialized, and fromJson does not touch it.
 */
package com.jalrolix.mocha.database.model.message;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.x.z;
import org.json.JSONObject;

import c.g.b.menu.Logger;

public class ReplyMessage implements Serializable {
    private static final String logTag = ReplyMessage.class.getSimpleName();

    private z.b_2 subType;
    private String member;
    private String body;
    private String imageLink;
    private boolean enabled;
    private String filePath;
    private String msgId;

    public void setSubType(z.b_2 subType) {
        this.subType = subType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public z.b_2 getSubType() {
        return subType;
    }

    /**
     * Parses the text with z.b_2.a. fromJson passes "" here when the "subtype" key is missing.
     */
    public void setSubType(String subType) {
        this.subType = z.b_2.a(subType);
    }

    /**
     * True only when both member and image link are non-empty, so a link without a member counts
     * as absent. hasBody follows the same rule for body.
     */
    public boolean hasImageLink() {
        return !TextUtils.isEmpty(member) && !TextUtils.isEmpty(imageLink);
    }

    public boolean hasBody() {
        return !TextUtils.isEmpty(member) && !TextUtils.isEmpty(body);
    }

    // Same as toJson, but also includes the local file path.
    public String toJsonWithFilePath() {
        JSONObject json = new JSONObject();
        try {
            // A null subType throws here. The catch logs the exception and the method returns null
            // instead of a string.
            json.put("subtype", subType.toString());
            json.put("member", member);
            json.put("body", body);
            json.put("link", imageLink);
            json.put("filePath", filePath);
            json.put("msgId", msgId);
        } catch (Exception e) {
            Logger.error(logTag, "Exception", e);
            return null;
        }
        return json.toString();
    }

    /**
     * Writes every field except filePath and enabled. Null values are left out of the object
     * because org.json drops them, and a null subType makes the whole result null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // This text is what fromJson later hands to z.b_2.a, so the two must agree for a round
            // trip to work.
            json.put("subtype", subType.toString());
            json.put("member", member);
            json.put("body", body);
            json.put("link", imageLink);
            json.put("msgId", msgId);
        } catch (Exception e) {
            Logger.error(logTag, "Exception", e);
            return null;
        }
        return json.toString();
    }


    /**
     * Leaves out filePath and enabled, so these do not appear in logs.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ReplyMessage member: ").append(member).append(" subType: ").append(subType)
                .append(" body: ").append(body).append(" imglink: ").append(imageLink)
                .append(" msgId: ").append(msgId);
        return sb.toString();
    }

    public String getBody() {
        return body;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Every field except enabled is reassigned, so a key that is absent overwrites an earlier
     * value with null through the null fallback. Input that fails to parse is logged and leaves
     * all fields as they were.
     */
    public void fromJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            setSubType(json.optString("subtype"));
            setMember(json.optString("member", null));
            setBody(json.optString("body", null));
            setImageLink(json.optString("link", null));
            setFilePath(json.optString("filePath", null));
            setMsgId(json.optString("msgId", null));
        } catch (Exception ex) {
            Logger.error(logTag, "Exception", ex);
        }
    }
}
