package com.jalrolix.mocha.database.model.onmedia;

import java.io.Serializable;

/**
 * A person tagged in a status or comment: the tag text shown, the name and the number.
 */
public class TagMocha implements Serializable {
    private String contactName;
    private String msisdn;
    private String name;
    private String tagName;

    /** Told when a tag is tapped. */
    public interface OnClickTag {
        void OnClickUser(String msisdn, String name);
    }

    public TagMocha() {
    }

    public TagMocha(String tagName, String name, String msisdn) {
        this.tagName = tagName;
        this.name = name;
        this.msisdn = msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getName() {
        return name;
    }

    public String getTagName() {
        return tagName;
    }
}
