/*
 * Declares a news list fragment's loading view, RecyclerView and an ImageView, which
 * MostNewsFragment_ViewBinding assigns, and answers a pull-to-refresh by ending the refresh state.
 */
package com.jalrolix.mocha.module.netnews.MostNews.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newsmvp.mostnews.view.MostNewsView;
import com.jalrolix.mocha.module.news.listener.MostNewsListener;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.newdetails.view.NewsListView;

public class MostNewsFragment extends BaseFragment implements MostNewsListener, MostNewsView, NewsListView.OnNewsItemListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Package-private so the binding class in this package can set them; they are null outside the
     * span between bind and unbind.
     */
    @BindView(R.id.loadingView)
    View loadingView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.imvMoveTop)
    ImageView imvMoveTop;

    /**
     * The list has nothing of its own to load again, so a pull only stops the spinner.
     */
    @Override
    public void onRefresh() {
        hideRefresh();
    }
}
