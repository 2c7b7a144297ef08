/*
 * Serializable record of one profile image. It holds its local id, a server id string, an int
 * image type and a time value. It also holds the file's local path and remote URL, a tag, an
 * upload flag, an avatar token, a key and a description. It carries data only: each field is
 * filled through its setter and read back through a getter where one exists.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class structure, so adding or
 * removing members makes copies serialized before the change unreadable.
 */
@SuppressWarnings("serial")
public class ImageProfile implements Serializable {

    private long id;
    private String idServerString;
    private int typeImage;
    private long time;
    private String imagePathLocal;
    private String imageUrl;
    /**
     * Starts as an empty string, so getTag returns "" rather than null until setTag stores another
     * value.
     */
    private String tag = "";
    /**
     * False until setUploaded(true) is called; toString shows it under the label isUploaded.
     */
    private boolean uploaded;
    private String avatarToken;
    private String key;
    private String description;


    public long getId() {
        return id;
    }

    public void setImagePathLocal(String imagePathLocal) {
        this.imagePathLocal = imagePathLocal;
    }

    public String getImagePathLocal() {
        return imagePathLocal;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTime() {
        return time;
    }

    public int getTypeImage() {
        return typeImage;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    @Override
    public String toString() {
        // Gives the id, server id, type, both paths, upload flag and time; the tag, avatar token,
        // key and description do not appear. The two paths are wrapped in single quotes, so a null
        // path prints as 'null'.
        return "ImageProfile{" +
                "id=" + id +
                ", idServerString=" + idServerString +
                ", typeImage=" + typeImage +
                ", imagePathLocal='" + imagePathLocal + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isUploaded=" + uploaded +
                ", time=" + time +
                '}';
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTypeImage(int typeImage) {
        this.typeImage = typeImage;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIdServerString(String idServerString) {
        this.idServerString = idServerString;
    }

    public String getIdServerString() {
        return idServerString;
    }

    // Has no effect.
    public void setSelected(boolean selected) {
    }

    /** For an avatar shown as a profile image: the avatar's token and the hashed key of its URL. */
    public void setAvatarToken(String avatarToken) {
        this.avatarToken = avatarToken;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The caption the owner wrote for the image. */
    public void setDescription(String description) {
        this.description = description;
    }
}
