/*
 * Keeps one search box driving one list: each edit restarts a 300 ms timer, and when it fires,
 * search runs with whatever query holds then, so only the last text of a burst of typing is
 * searched. Empty text shows the top songs, fetched once and kept in topSongs; other text asks the
 * Keeng search and sorts its first group of hits. A reply is shown only if the text it was asked
 * for is still the current query, which drops answers that arrive out of order. A tap on a song or
 * a hit ends in select or loadSong, which hand a MediaModel or null to the listener.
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

import c.g.b.menu.Logger;

import com.jalrolix.mocha.adapter.message.TypingItemAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.SearchQuery;
import com.jalrolix.mocha.database.model.message.CodeLabel;
import com.jalrolix.mocha.helper.SearchQueryHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.MediaDetailHelper;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.restful.ResfulSearchQueryObj;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * Picks a Keeng song: the top songs while the search box is empty, the search results for what is
 * typed. The chosen song (its details fetched when it has no stream yet) goes to the host, an
 * InviteSongListener.
 */
public class InviteSongFragment extends Fragment implements TypingItemAdapter.ItemListener {
    private static final String TAG = "InviteSongFragment";
    /**
     * Delay between the last edit and the search it triggers.
     */
    private static final long SEARCH_DELAY_MS = 300;

    /**
     * The host that receives the chosen song.
     */
    public interface InviteSongListener {
        void onMediaSelected(MediaModel media);
    }

    protected ApplicationController app;
    /**
     * Null when the host context does not implement InviteSongListener; picks are then dropped.
     */
    protected InviteSongListener listener;
    private EditText etSearch;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    private TypingItemAdapter adapter;
    /**
     * Cache of the top songs, reused while it is non-empty whenever the box is emptied again.
     */
    private final ArrayList<MediaModel> topSongs = new ArrayList<>();
    private final Handler handler = new Handler();
    /**
     * The current trimmed text; the debounced runnable and the reply checks both compare against
     * it.
     */
    private String query = "";
    /**
     * Reads query when it runs, not when it is posted.
     */
    private final Runnable searchRunnable = () -> search(query);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        app = (ApplicationController) context.getApplicationContext();
        if (context instanceof InviteSongListener) {
            listener = (InviteSongListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_song, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etSearch = view.findViewById(R.id.et_search);
        progressBar = view.findViewById(R.id.progress_loading);
        tvEmpty = view.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TypingItemAdapter(app, this);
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
                // Removing the pending run before posting restarts the delay; for example, typing
                // three letters 100 ms apart triggers a single search 300 ms after the third.
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            }
        });
        // Starts with the empty query, so the top songs load as soon as the view exists.
        search("");
    }

    @Override
    public void onDestroyView() {
        // Drops a pending search and cancels pending requests under the top-song and search tags.
        handler.removeCallbacks(searchRunnable);
        VolleyRequestManager.getInstance(app).cancelPendingRequests("TAG_GET_TOP_SONG");
        VolleyRequestManager.getInstance(app).cancelPendingRequests("TAG_SEARCH_SONG");
        super.onDestroyView();
    }

    private void search(final String keyword) {
        // The posted search can fire after the fragment is detached; it then does nothing.
        if (!isAdded()) return;
        if (TextUtils.isEmpty(keyword)) {
            // A non-empty cache answers at once; an empty one, including after a failed or empty
            // fetch, triggers a new request.
            if (!topSongs.isEmpty()) {
                show(topSongs);
                return;
            }
            setLoading(true);
            new KeengApi().getTopSongs(30, 1, response -> {
                setLoading(false);
                topSongs.clear();
                if (response != null && response.getData() != null) topSongs.addAll(response.getData());
                // The fetched songs are cached even if the user has typed meanwhile, but they are
                // shown only when the box is still empty.
                if (TextUtils.isEmpty(query)) show(topSongs);
            }, error -> {
                Logger.error(TAG, "getTopSongs", error);
                setLoading(false);
                // A failure shows the empty label, again only if the box is still empty.
                if (TextUtils.isEmpty(query)) show(null);
            });
        } else {
            setLoading(true);
            new KeengApi().searchSong(keyword, response -> {
                setLoading(false);
                // keyword is the text this request was made for; a reply for an older text is
                // ignored.
                if (keyword.equals(query)) show(parseResults(response, keyword));
            }, error -> {
                Logger.error(TAG, "searchSong", error);
                setLoading(false);
                if (keyword.equals(query)) show(null);
            });
        }
    }

    /**
     * The first group of the search answer, best matches of the keyword first.
     */
    private static ArrayList<SearchQuery> parseResults(ResfulSearchQueryObj response, String keyword) {
        // Any missing level of grouped.type.groups[0].doclists gives null, which show turns into
        // the empty label.
        if (response == null || response.getGrouped() == null || response.getGrouped().getType() == null
                || response.getGrouped().getType().getGroups() == null
                || response.getGrouped().getType().getGroups().isEmpty()
                || response.getGrouped().getType().getGroups().get(0) == null
                || response.getGrouped().getType().getGroups().get(0).getDoclists() == null) {
            return null;
        }
        ArrayList<SearchQuery> results = response.getGrouped().getType().getGroups().get(0).getDoclists().getResSearchQuerys();
        if (results == null || results.isEmpty()) return null;
        return SearchQueryHelper.sortSearchResults(keyword, results);
    }

    private void show(ArrayList<?> items) {
        // Replies that arrive after detach, or before the adapter exists, change nothing.
        if (!isAdded() || adapter == null) return;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setLoading(boolean loading) {
        // progressBar is null until onViewCreated runs.
        if (progressBar != null) progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemSelected(Object item) {
        // Top-song rows are MediaModel and search rows are SearchQuery; search hits always go
        // through loadSong to get full details.
        if (item instanceof MediaModel) {
            select((MediaModel) item);
        } else if (item instanceof SearchQuery) {
            SearchQuery result = (SearchQuery) item;
            loadSong(result.getId(), result.getIdentify());
        }
    }

    @Override
    public void onVideoClick(MediaModel video) {
        select(video);
    }

    @Override
    public void onTypingItemClick(CodeLabel item) {
        // Setting the text fires the TextWatcher, so the label is searched after the usual delay.
        etSearch.setText(item.getLabel());
    }

    private void select(MediaModel media) {
        // A song that already has a media URL is handed over directly; otherwise its details are
        // fetched by id and identify first.
        if (!TextUtils.isEmpty(media.getMedia_url())) {
            if (listener != null) listener.onMediaSelected(media);
        } else {
            loadSong(media.getIdInt(), media.getIdentify());
        }
    }

    /**
     * Fetches the song's details (its stream) before handing it over; a failure hands over null,
     * which the host reports.
     */
    private void loadSong(long id, String identify) {
        setLoading(true);
        MediaDetailHelper.getInstance(app).getMediaDetail(id, identify, new MediaDetailHelper.MediaDetailCallback() {
            @Override
            public void onSuccess(MediaModel response) {
                setLoading(false);
                // A reply that is null or fails isValid is passed on as null, the same as an
                // error.
                if (listener != null) listener.onMediaSelected(response != null && response.isValid() ? response : null);
            }

            @Override
            public void onError(String message) {
                setLoading(false);
                if (listener != null) listener.onMediaSelected(null);
            }
        }, "GET_SONG");
    }
}
