/*
 * Gives each security screen a list inflated from its layout, with a vertical layout manager and
 * an empty note, then drives refreshes. Reload runs on every start and on each refresh event
 * posted to EventBus while the screen is started. Subclasses supply reload and build their own
 * adapters, and may swap the layout.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.security.event.SecurityUpdateEvent;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.natcom.superapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Base of the security screens: a list with an empty note, reloaded when shown and whenever a
 * SecurityUpdateEvent asks for a refresh.
 */
public abstract class SecurityListFragment extends Fragment implements ItemClickListener {
    protected BaseSlidingFragmentActivity activity;
    protected RecyclerView recyclerView;
    protected TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The host must be a BaseSlidingFragmentActivity; any other activity makes this cast
        // throw.
        activity = (BaseSlidingFragmentActivity) getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.tv_empty);
        // A layout without recycler_view fails here, since findViewById then gives null.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        reload();
    }

    @Override
    public void onStop() {
        // Events posted while the screen is stopped are not received; the reload in onStart brings
        // the list up to date when it shows again.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecurityUpdate(SecurityUpdateEvent event) {
        // Delivered on the main thread, so reload may touch views directly; events without the
        // refresh flag are ignored.
        if (event.isRefresh()) reload();
    }

    /**
     * Shows the items, or the empty note when there are none.
     */
    protected void showItems(RecyclerView.Adapter<?> adapter, ArrayList<?> items) {
        recyclerView.setAdapter(adapter);
        // A null list counts as empty, so the empty note shows and the list is hidden.
        boolean empty = items == null || items.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    protected abstract void reload();

    /**
     * The screen's layout: it holds recycler_view and tv_empty.
     */
    protected int getLayoutId() {
        return R.layout.fragment_security_list;
    }

    @Override
    public void onItemLongClick(View view, int pos, Object item) {
        // A long press acts like a tap unless a subclass overrides this.
        onItemClick(view, pos, item);
    }
}
