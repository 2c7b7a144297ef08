/*
 * Fills the fields of a NewsDetailFragment with views from its layout and sends taps on the retry
 * view to onRetryClick. unbind undoes all of this. The base binding is set up first in the
 * constructor and cleared last in unbind, so its state wraps this class's state.
 */
package com.jalrolix.mocha.module.newdetails.ChildDetailNews.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class NewsDetailFragment_ViewBinding extends BaseFragment_ViewBinding {
    private NewsDetailFragment target;

    private View retryView;

    @UiThread
    public NewsDetailFragment_ViewBinding(final NewsDetailFragment target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerView = Utils
                .findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
        target.retryLayout = Utils.findRequiredView(source, R.id.retry_layout, "field 'retryLayout'");

        View view;
        view = Utils.findRequiredView(source, R.id.retry, "method 'onRetryClick'");
        retryView = view;
        // The debouncing listener drops taps that follow another too closely, so a quick double
        // tap calls onRetryClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRetryClick();
            }
        });
    }

    @Override
    public void unbind() {
        NewsDetailFragment target = this.target;
        // A second call fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.loadingView = null;
        target.retryLayout = null;
        // Removing the listener means the retry view no longer holds the fragment through the
        // inner class after unbind.
        retryView.setOnClickListener(null);
        retryView = null;

        super.unbind();
    }
}
