/*
 * A dialog listing guest book songs vertically. Tapping a song reports it through
 * OnItemPickedListener.onSelected and closes the dialog. Unlike a host-bound picker, the listener
 * is handed to newInstance and kept only as a field. onAttach caches the context and application
 * controller, which setupRecyclerView later uses for the layout manager, adapter and scroll
 * listener.
 */
package com.jalrolix.mocha.ui.guestbook;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.guestbook.ListItemAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.GuestBookSong;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

public class ListPickerDialog extends DialogFragment {

    private Context context;
    /**
     * Set only by newInstance; onAttach neither checks nor replaces it. It must be non-null for
     * item clicks to be delivered.
     */
    private OnItemPickedListener listener;
    private ApplicationController application;
    private RecyclerView recyclerView;
    private ListItemAdapter adapter;

    protected ArrayList<GuestBookSong> items;

    /**
     * Both the list and the listener are kept as direct references, and an empty arguments Bundle
     * is set.
     */
    public static ListPickerDialog newInstance(ArrayList<GuestBookSong> items, OnItemPickedListener listener) {
        ListPickerDialog f = new ListPickerDialog();
        f.items = items;
        f.listener = listener;
        f.setArguments(new Bundle());
        return f;
    }

    private void setupViews() {
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Built from the application context; the single-argument constructor lays items out
        // vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(application);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The song list goes to the adapter's constructor, so the adapter works from the same list
        // reference.
        adapter = new ListItemAdapter(context, items);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter exists, because setupListeners registers the click listener on
        // it.
        setupListeners();
    }

    private void setupListeners() {
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // Casts the clicked object to GuestBookSong and ignores the position. The listener
                // is notified before the dialog is dismissed.
                listener.onSelected((GuestBookSong)item);
                dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position, Object item) {}
        });
        // The cast on null picks the createListScrollListener overload that accepts an
        // OnScrollListener.
        recyclerView.addOnScrollListener(application.createListScrollListener((RecyclerView.OnScrollListener) null));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.application = (ApplicationController) this.context.getApplicationContext();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycle_view, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Full width, and two-thirds of the screen's long side in height; a long side of
                // 1280 gives 853 after integer division.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ((ApplicationController) getContext().getApplicationContext()).getScreenLongSide() * 2 / 3);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        setupViews();
    }

    /**
     * Callback receiving the song the user tapped, invoked just before the dialog dismisses
     * itself.
     */
    public interface OnItemPickedListener {

        void onSelected(GuestBookSong item);

    }
}
