package com.jalrolix.mocha.module.article.data.model;

import java.io.Serializable;

/**
 * A Tiin article shared from the app; its link is what gets shared.
 */
public class ArticleItem implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
