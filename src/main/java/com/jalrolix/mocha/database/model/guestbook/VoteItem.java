package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A guest book in the vote list: its cover, author and votes.
 */
public class VoteItem implements Serializable {
    private String authorName;
    private String id;
    private String imagePath;
    private String totalVote;

    public String getAuthorName() {
        return authorName;
    }

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTotalVote() {
        return totalVote;
    }
}
