/*
 * Loads the ranking in pages of twenty through the inherited data repository. After each page it
 * hands the view the whole list gathered so far, not only the new rows.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload;

import api.request.DataListener;
import app.tabvideo.di.BaseVideoPresenter;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.VideoRevenue;

import java.util.ArrayList;

/**
 * Pages through the ranking of the uploaders who earned most from their videos.
 */
public class TopMoneyUploadPresenterImpl extends BaseVideoPresenter<TopMoneyUploadView> implements TopMoneyUploadPresenter {
    private static final int LIMIT = 20;
    private int offset;
    private final ArrayList<VideoRevenue> revenues = new ArrayList<>();

    public TopMoneyUploadPresenterImpl(TopMoneyUploadView view, ApplicationController application) {
        super(view, application);
    }

    @Override
    public void loadRevenues(boolean more) {
        if (!more) {
            offset = 0;
        }
        // A fresh load resets offset to zero, so the callback clears the old rows. A load with
        // more set asks from the current list size instead.
        dataRepository.loadRevenue("", "", offset, LIMIT, "top", new DataListener<ArrayList<VideoRevenue>>() {
            @Override
            public void onData(String tag, ArrayList<VideoRevenue> data) {
                if (offset == 0) revenues.clear();
                if (data != null) revenues.addAll(data);
                // The next page starts after every row held so far: after two full pages, offset
                // is 40.
                offset = revenues.size();
                // hasMore is true only when the page came back full. A page of 20 rows keeps
                // paging on; a page of 13 rows, or a null page, ends it.
                if (view != null) view.showRevenues(revenues, data != null && data.size() >= LIMIT);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String s) {
                if (view != null) view.showError();
            }
        });
    }
}
