/*
 * Reuses the song-invite layout for a user search, changing only the hint and the empty text. Each
 * edit restarts a 300 ms timer; when it fires, search sends the latest trimmed text to
 * ContactManager.searchUsers, and the reply is listed only if that text is still the current
 * query. Clearing the box empties the list without any request. Taps reach the host only when it
 * is a SearchSongActivity.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.SearchSongActivity;
import com.jalrolix.mocha.adapter.contact.ContactAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.listener.EmptyItemActionListener;

/**
 * The search of SearchSongActivity with search_user: the name typed goes to the server's user
 * search, the users it finds are listed, and a tap hands the user to the host, which opens the
 * profile.
 */
public class SearchSongFragment extends Fragment {
    private static final long SEARCH_DELAY_MS = 300;

    private ApplicationController app;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    private ContactAdapter adapter;
    private final Handler handler = new Handler();
    /**
     * Latest trimmed text; the runnable reads it when it fires, and replies are checked against
     * it.
     */
    private String query = "";
    private final Runnable searchRunnable = () -> search(query);

    public static SearchSongFragment newInstance() {
        return new SearchSongFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        app = (ApplicationController) context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_song, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText etSearch = view.findViewById(R.id.et_search);
        etSearch.setHint(R.string.search_friend_by_name);
        progressBar = view.findViewById(R.id.progress_loading);
        tvEmpty = view.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.no_data);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts without items; each search reply replaces them through show.
        adapter = new ContactAdapter(app, null, false, false);
        adapter.setItemActionListener(new EmptyItemActionListener() {
            @Override
            public void onItemClick(Object item) {
                // Taps on anything but a Contact, or while hosted by another activity, are
                // ignored.
                if (item instanceof Contact && getActivity() instanceof SearchSongActivity) {
                    ((SearchSongActivity) getActivity()).onContactSelected((Contact) item);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                query = s.toString().trim();
                // Removing the pending run before posting again means only the last edit of a
                // burst is searched; for example, "an" then "ann" within 300 ms searches "ann"
                // once.
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops a search still waiting on the timer; a request already sent is not cancelled here.
        handler.removeCallbacks(searchRunnable);
        super.onDestroyView();
    }

    private void search(final String keyword) {
        // The timer can fire after the fragment is detached; the search is then skipped.
        if (!isAdded()) return;
        if (TextUtils.isEmpty(keyword)) {
            // An empty box clears the list; the empty label, which show turns on for an empty
            // list, is hidden again so a blank box reads as idle rather than as no results.
            show(new ArrayList<>());
            tvEmpty.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ContactManager.getInstance(app).searchUsers(keyword, 1, new ContactManager.AddContactsCallback() {
            @Override
            public void onSuccess(ArrayList<Contact> list) {
                progressBar.setVisibility(View.GONE);
                // A reply for text the user has since changed is dropped, so slow answers cannot
                // overwrite newer ones.
                if (keyword.equals(query)) show(list);
            }

            @Override
            public void onError(int errorCode) {
                progressBar.setVisibility(View.GONE);
                // An error shows the no-data label, the same as an empty result.
                if (keyword.equals(query)) show(null);
            }
        });
    }

    private void show(ArrayList<Contact> users) {
        // Callbacks that arrive after detach change nothing.
        if (!isAdded() || adapter == null) return;
        adapter.setItems(users);
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(users == null || users.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
