package app.core.base.model.home;

import com.jalrolix.mocha.helper.home.HomeTab;

import java.io.Serializable;

/**
 * A tab or app of the home screen, as the server config lists it (a native tab or a web app).
 */
public class AppItem implements Serializable, Cloneable {
    private String color;
    private String extra;
    private String iconUrl;
    private String id;
    private String longTitle;
    private String name;
    private boolean restricted;
    private String selectedIconUrl;
    private int status;
    /** Read from the tab's name (e.g. "tab_video"); an unknown name gives null. */
    private HomeTab.TabType tabType;
    private String title;
    private String url;

    public AppItem() {
    }

    /** A tab the app always has (home, chat): its type and status (1 = on in the home bar). */
    public AppItem(HomeTab.TabType tabType, int status) {
        this.tabType = tabType;
        this.status = status;
    }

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

    public HomeTab.TabType getTabType() {
        return tabType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /** A copy for the tab settings screen to edit (order and status) before it is saved. */
    @Override
    public AppItem clone() throws CloneNotSupportedException {
        return (AppItem) super.clone();
    }
}
