package app.common.core.home.menu;

import java.io.Serializable;

/**
 * A shortcut of the home screen's function list: what it opens (type; for 0 a deep link, for 22 a
 * web app, its value), its title and icon, and the function name the click log sends.
 */
public class MenuItem implements Serializable {
    private final int type;
    private final String title;
    private final int placeholder;
    private final String value;
    private String extra;
    private String funcType;
    private String imageUrl;

    public MenuItem(int type, String title, int iconRes, String value) {
        this.type = type;
        this.title = title;
        this.placeholder = iconRes;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /** The icon shown until (or instead of) the image. */
    public int getPlaceholder() {
        return placeholder;
    }

    /** The deep link or url the shortcut opens. */
    public String getValue() {
        return value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getFuncType() {
        return funcType;
    }

    public void setFuncType(String funcType) {
        this.funcType = funcType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
