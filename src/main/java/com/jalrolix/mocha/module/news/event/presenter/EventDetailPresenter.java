/*
 * Asks for one page of an event's articles.
 */
package com.jalrolix.mocha.module.news.event.presenter;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface EventDetailPresenter extends MvpPresenter {
    void loadData(int eventId, int page);
}
