/*
 * Shows one hot-news item that it receives in the intent extra NEWS_HOT_ITEM, first with the data
 * it carries, then with its full body and related items fetched from WSOnMedia. The detail request
 * comes first, and the related-news request is sent only after a detail response with a non-empty
 * body. Failed requests change nothing, so the screen keeps whatever the item brought in.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.NewsHotDetailAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.NewsHotDetailModel;
import com.jalrolix.mocha.database.model.onmedia.NewsHotModel;
import com.jalrolix.mocha.database.model.onmedia.RestNewsHot;
import com.jalrolix.mocha.database.model.onmedia.RestNewsHotDetail;
import com.jalrolix.mocha.restful.WSOnMedia;

public class NewsHotDetailActivity extends BaseSlidingFragmentActivity implements NewsHotDetailAdapter.DetailListener, View.OnClickListener {

    private NewsHotModel newsModel;
    private RecyclerView recyclerView;
    private View backView;
    private NewsHotDetailAdapter detailAdapter;
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_hot_detail);
        setStatusBarTheme(true);
        // May be null when the extra is missing; loadDetail then does nothing.
        newsModel = (NewsHotModel) getIntent().getSerializableExtra("NEWS_HOT_ITEM");
        recyclerView = findViewById(R.id.recycler_view);
        backView = findViewById(R.id.layout_back);
        backView.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        detailAdapter = new NewsHotDetailAdapter(getBaseContext(), newsModel, this);
        recyclerView.setAdapter(detailAdapter);
        loadDetail();
    }

    /**
     * Fetches the full body by the item's pid, cid and id sent as strings; an empty or missing
     * body leaves the current content as it is.
     */
    private void loadDetail() {
        if(newsModel==null){
            return;
        }
        new WSOnMedia((ApplicationController) getApplication()).getNewsHotDetail(newsModel.getPid().toString(), newsModel.getCid().toString(), newsModel.getID().toString(), new Response.Listener<RestNewsHotDetail>() {
            @Override
            public void onResponse(RestNewsHotDetail response) {
                if (response != null && response.getData() != null && response.getData().getBody() != null && response.getData().getBody().size() > 0) {
                    // The model's body list is replaced in place, so the adapter that was built
                    // with this same model sees the new body too.
                    newsModel.getBody().clear();
                    newsModel.getBody().addAll(response.getData().getBody());
                    detailAdapter.setDetailBody(response.getData().getBody());
                    // Chained here so related news loads only after a usable body has arrived.
                    loadRelatedNews(newsModel.getPid(), newsModel.getCid(), newsModel.getID());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

    }

    /**
     * Hands a non-empty related list to the adapter and redraws the list; empty or failed
     * responses are ignored.
     */
    private void loadRelatedNews(int pid, int cid, int id) {
        new WSOnMedia((ApplicationController) getApplication()).getNewsHotRelate(pid,cid,id, new Response.Listener<RestNewsHot>() {
            @Override
            public void onResponse(RestNewsHot response) {
                if(response!=null&&response.getData()!=null&&response.getData().size()>0){
                    detailAdapter.setRelatedNews(response.getData());
                    detailAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    public void onNewsHotClick(NewsHotModel item) {
        Intent intent = new Intent(getApplication(), NewsHotDetailActivity.class);
        intent.putExtra("NEWS_HOT_ITEM",  item);
        startActivity(intent);
    }

    @Override
    public void onDetailBodyClick(NewsHotDetailModel item) {

    }

    @Override
    public void onDetailClick(NewsHotDetailModel item) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.layout_back){
            onBackPressed();
        }
    }
}
