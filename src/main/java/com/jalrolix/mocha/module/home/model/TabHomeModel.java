/*
 * Serves as the base for rows on the home tab: an int type code, a title, an id, a link and either
 * a single payload object or a list of objects. Subclasses fix the type in their constructors, for
 * example 32 and 33, while plain instances and some subclasses keep 0 until setType is called.
 */
package com.jalrolix.mocha.module.home.model;

import java.io.Serializable;
import java.util.ArrayList;

//TabHomeModel.java

public class TabHomeModel implements Serializable {
    /**
     * Listeners receive this value as modelType. Its default is 0.
     */
    private int type;
    /**
     * The payload is declared as Object and list as ArrayList<Object>. Java serialization of this
     * row fails if any stored value is not Serializable.
     */
    private Object object;
    private ArrayList<Object> list;
    /**
     * The creation time is captured when the object is built, and only toString reads it.
     */
    private long currentTime = System.currentTimeMillis();
    private String id;
    private String title;
    /**
     * Where the section's "more" leads; set from the home content it was built from.
     */
    private String link;

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Creates the list lazily and stores it, so callers can add to the returned list directly.
     */
    public ArrayList<Object> getList() {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        return this.list;
    }

    public Object getObject() {
        return this.object;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TabHomeModel{type=");
        sb.append(type);
        sb.append(", object=");
        sb.append(this.object);
        sb.append(", list=");
        sb.append(this.list);
        sb.append(", id='");
        sb.append(this.id);
        sb.append('\'');
        sb.append(", title='");
        sb.append(this.title);
        sb.append('\'');
        sb.append(", currentTime=");
        sb.append(this.currentTime);
        sb.append('}');
        return sb.toString();
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
