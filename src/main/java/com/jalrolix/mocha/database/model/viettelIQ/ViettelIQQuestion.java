package com.jalrolix.mocha.database.model.viettelIQ;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of the IQ quiz, read with Gson: its id and number in the game, the text, the
 * answers to choose from, and whether a heart may be used on it (1).
 */
public class ViettelIQQuestion implements Serializable {
    private String id;
    private int index;
    private String title;
    private ArrayList<Answer> content;
    private int canUseHeart;

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Answer> getContent() {
        return content == null ? new ArrayList<Answer>() : content;
    }

    public int getCanUseHeart() {
        return canUseHeart;
    }

    /** One answer: its id (sent back when chosen) and text. */
    public static class Answer implements Serializable {
        private String id;
        private String content;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }
}
