package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of stickers of the guest-book editor.
 */
public class EmoItem implements Serializable {
    private String path;
    private ArrayList<EmoSticker> stickers;

    public String getPath() {
        return path;
    }

    public ArrayList<EmoSticker> getStickers() {
        return stickers;
    }
}
