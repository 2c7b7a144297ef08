package com.jalrolix.mocha.module.news.listener;

/**
 * The news tab screen (TabNewsFragment).
 */
public interface TabNewsListener {
}
