package com.jalrolix.mocha.module.newdetails.view;

/**
 * A screen that stacks news fragments (NetNewsActivity, NewsDetailActivity).
 */
public interface NewsNavigator {
}
