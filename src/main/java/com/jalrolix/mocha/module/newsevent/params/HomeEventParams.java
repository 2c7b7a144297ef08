package com.jalrolix.mocha.module.newsevent.params;

/**
 * Paging request for the events list (NewsApi getHomeEvent): the page and the events per page.
 */
public class HomeEventParams {
    private final int page;
    private final int num;

    public HomeEventParams(int page, int num) {
        this.page = page;
        this.num = num;
    }

    public int getPage() {
        return page;
    }

    public int getNum() {
        return num;
    }
}
