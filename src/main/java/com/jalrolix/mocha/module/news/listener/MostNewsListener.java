package com.jalrolix.mocha.module.news.listener;

/**
 * The most-read news screen (MostNewsFragment).
 */
public interface MostNewsListener {
}
