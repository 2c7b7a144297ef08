package app.core.base.model.home;

import java.io.Serializable;

/**
 * A tab or app of the home screen, as the server config lists it (a native tab or a web app).
 */
public class AppItem implements Serializable {
    private String color;
    private String extra;
    private String iconUrl;
    private String id;
    private String longTitle;
    private String name;
    private boolean restricted;
    private String selectedIconUrl;
    private int status;
    private int tabType;
    private String title;
    private int type;
    private String url;

    public String getColor() {
        return color;
    }

    public String getExtra() {
        return extra;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public String getName() {
        return name;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTabType() {
        return tabType;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
