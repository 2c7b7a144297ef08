package com.jalrolix.mocha.module.newdetails.view;

/**
 * A list of articles and the screen that shows it.
 */
public interface NewsListView {
    interface OnNewsItemListener {
    }
}
