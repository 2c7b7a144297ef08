package com.jalrolix.mocha.ui.viewpagerindicator;

/**
 * The icon of one tab of an emoticon/sticker strip: a drawable pair (normal, selected) or an
 * image URL pair; a drawable given with a URL is shown while the URL loads.
 */
public class EmoTabItem {
    private final int iconRes;
    private final int selectedIconRes;
    private final String iconUrl;
    private final String selectedIconUrl;

    public EmoTabItem(int iconRes, int selectedIconRes) {
        this(iconRes, selectedIconRes, null, null);
    }

    public EmoTabItem(String iconUrl, String selectedIconUrl) {
        this(0, 0, iconUrl, selectedIconUrl);
    }

    public EmoTabItem(int iconRes, String iconUrl, int selectedIconRes) {
        this(iconRes, selectedIconRes, iconUrl, iconUrl);
    }

    private EmoTabItem(int iconRes, int selectedIconRes, String iconUrl, String selectedIconUrl) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.iconUrl = iconUrl;
        this.selectedIconUrl = selectedIconUrl;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes != 0 ? selectedIconRes : iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl != null ? selectedIconUrl : iconUrl;
    }
}
