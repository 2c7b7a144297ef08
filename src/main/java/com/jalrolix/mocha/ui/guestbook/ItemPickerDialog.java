/*
 * A dialog showing guest book backgrounds in a three-column vertical grid. Tapping an item hands
 * it to the host's ModelSelectListener.onModelSelected and closes the dialog. onAttach checks that
 * the host implements the listener, and caches the context and application controller used to
 * build the adapter and scroll listener. Setup runs from onViewCreated through setupViews,
 * setupRecyclerView and then setupListeners, because the listeners need the adapter created just
 * before.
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
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ModelSelectListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.guestbook.GridItemAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.GuestBookBackground;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.StrangerGridLayoutManager;

import java.util.ArrayList;

public class ItemPickerDialog extends DialogFragment {

    private Context context;
    private ModelSelectListener listener;
    private ApplicationController application;
    private RecyclerView recyclerView;
    private GridItemAdapter adapter;
    private StrangerGridLayoutManager layoutManager;
    /**
     * Set by newInstance as a direct reference and given to the grid adapter when the view is
     * built.
     */
    protected ArrayList<GuestBookBackground> items;

    /**
     * The list is stored as a field, not in the arguments Bundle, which is left empty.
     */
    public static ItemPickerDialog newInstance(ArrayList<GuestBookBackground> items) {
        ItemPickerDialog f = new ItemPickerDialog();
        f.items = items;
        f.setArguments(new Bundle());
        return f;
    }

    private void setupViews() {
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        int numColumns = 3;
        // Three columns laid out top to bottom, so item i sits in row i / 3, column i % 3; item 4
        // lands in row 1, column 1.
        layoutManager = new StrangerGridLayoutManager(numColumns, RecyclerView.VERTICAL);
        // Auto-measure is turned off on the custom grid layout manager before it is attached to
        // the RecyclerView.
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GridItemAdapter(context);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // Must follow adapter creation, since setupListeners dereferences adapter.
        setupListeners();
    }

    private void setupListeners() {
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // The clicked object is cast to GuestBookBackground, so the adapter must deliver
                // that type, and the position is not used. The host is notified before the dialog
                // is dismissed.
                listener.onModelSelected((GuestBookBackground)item);
                dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position, Object item) {
            }
        });
        // The application controller builds the scroll listener; the cast on null selects the
        // overload that takes an OnScrollListener.
        recyclerView.addOnScrollListener(application.createListScrollListener((RecyclerView.OnScrollListener) null));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ModelSelectListener)) {
            throw new IllegalStateException(context.getClass().getName() + " must implement " +
                    ModelSelectListener.class.getName());
        }
        this.listener = (ModelSelectListener) context;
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
        // Clears the host reference so a detached fragment does not keep the activity.
        this.listener = null;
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
                // Full width, and two-thirds of the screen's long side in height with integer
                // division; 2400 gives 1600.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ((ApplicationController) getContext().getApplicationContext()).getScreenLongSide() * 2 / 3);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The RecyclerView must be found before setupViews, which configures it directly.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        setupViews();
    }
}
