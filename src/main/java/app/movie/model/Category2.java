/*
 * Holds one entry of the movie service's category lists as Gson reads it. JSON keys map to fields
 * through @SerializedName. The two tab flags have no annotation, so Gson matches them by their
 * field names when such keys exist; otherwise they stay false until the app sets them.
 */
package app.movie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A category, collection or tab of the movies service. categoryTab and homeTab say which kind of list it loads.
 */
public class Category2 implements Serializable {
    /**
     * Gson also accepts a JSON number here and keeps it as text.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("categoryId")
    private String categoryId;
    /**
     * Numeric, unlike id, categoryId, subTabId and countryId, which are strings; a missing key
     * leaves 0.
     */
    @SerializedName("collectionId")
    private int collectionId;
    @SerializedName("subTabId")
    private String subTabId;
    @SerializedName("countryId")
    private String countryId;
    @SerializedName("parentId")
    private int parentId;
    /**
     * type, eventId and typeFilmId are plain ints; a JSON value that is not a number makes Gson
     * fail for the whole object.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("eventId")
    private int eventId;
    @SerializedName("typeFilmId")
    private int typeFilmId;
    /**
     * Not annotated, so Gson reads them from keys named categoryTab and homeTab; both default to
     * false.
     */
    private boolean categoryTab;
    private boolean homeTab;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public String getSubTabId() {
        return subTabId;
    }

    public void setSubTabId(String subTabId) {
        this.subTabId = subTabId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getTypeFilmId() {
        return typeFilmId;
    }

    public void setTypeFilmId(int typeFilmId) {
        this.typeFilmId = typeFilmId;
    }

    public boolean isCategoryTab() {
        return categoryTab;
    }

    public void setCategoryTab(boolean categoryTab) {
        this.categoryTab = categoryTab;
    }

    /**
     * homeTab is independent of categoryTab; the setters do not clear each other.
     */
    public boolean isHomeTab() {
        return homeTab;
    }

    public void setHomeTab(boolean homeTab) {
        this.homeTab = homeTab;
    }

}
