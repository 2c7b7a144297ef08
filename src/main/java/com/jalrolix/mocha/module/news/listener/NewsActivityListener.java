package com.jalrolix.mocha.module.news.listener;

/**
 * The news host screen as its fragments use it.
 */
public interface NewsActivityListener {
    void hideKeyboard();
}
