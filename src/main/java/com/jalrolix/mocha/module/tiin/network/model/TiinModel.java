package com.jalrolix.mocha.module.tiin.network.model;

import com.jalrolix.mocha.module.news.model.NewsItem;

/**
 * An article of the Tiin service. It has the fields of a news article; being a TiinModel is what
 * sends it to the Tiin detail screen.
 */
public class TiinModel extends NewsItem {
}
