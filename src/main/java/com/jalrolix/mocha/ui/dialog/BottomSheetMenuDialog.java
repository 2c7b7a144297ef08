/*
 * Shows a bottom-sheet list of ListItem entries and, when one is tapped, reports that item's type
 * and payload to a MenuItemListener and closes itself. Callers configure it through the chaining
 * setters setItems and setItemListener before showing it, because onCreate builds the adapter from
 * the stored list at creation time. The fullHeight flag drives two choices: the window size set in
 * onCreate, and the peek height applied to the Material sheet when the dialog is shown.
 */
package com.jalrolix.mocha.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.helper.DeviceUtils;
import app.tabvideo.bridge.ScreenUtils;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.menu.MenuAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

public class BottomSheetMenuDialog extends BottomSheetDialog {
    private static final String TAG = BottomSheetMenuDialog.class.getSimpleName();
    private BaseSlidingFragmentActivity activity;
    private ArrayList<ListItem> menuItems;
    private ApplicationController app;

    private RecyclerView recyclerView;
    private MenuItemListener itemListener;
    private boolean fullHeight;
    private View sheetView;

    public BottomSheetMenuDialog(@NonNull BaseSlidingFragmentActivity activity, boolean cancelable) {
        super(activity);
        this.activity = activity;
        // The application context is kept here and later used as the context for the
        // RecyclerView's layout manager.
        app = (ApplicationController) activity.getApplicationContext();
        setCancelable(cancelable);
    }

    static String getTag() {
        return TAG;
    }

    private void bindRecyclerView() {
        // This must run after setContentView; before that, findViewById cannot find the list and
        // returns null.
        recyclerView = (RecyclerView) findViewById(R.id.bottom_sheet_recycler_view);
    }

    private void setupAdapter() {
        // menuItems is read here, so setItems has to be called before the dialog is first shown
        // and created.
        MenuAdapter adapter = new MenuAdapter(menuItems);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                Logger.info(getTag(), "onClick");
                // The listener is optional, but the dialog dismisses after every tap, whether or
                // not a listener is set.
                if (itemListener != null) {
                    // The adapter hands back the tapped ListItem as an untyped object, so it is
                    // cast back here.
                    ListItem item = (ListItem) data;
                    itemListener.onItemSelected(item.getType(), item.getPayload());
                }
                BottomSheetMenuDialog.this.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position, Object data) {

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        Logger.info("BottomSheetMenu", "dismiss");
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_sheet_menu);
        Window window = this.getWindow();
        if (window != null) {
            if (fullHeight) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        bindRecyclerView();
        setupAdapter();
        // This is the Material sheet container; it is looked up so that its behavior can be tuned
        // once the dialog is shown.
        sheetView = findViewById(R.id.design_bottom_sheet);
        setOnShowListener(di -> {
            if (sheetView != null) {
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(sheetView);
                if (bottomSheetBehavior != null) {
                    if (fullHeight) {
                        // In full-height mode the peek height is a fixed 1000 pixels.
                        bottomSheetBehavior.setPeekHeight(1000);
                    } else {
                        if (DeviceUtils.isTablet(activity)) {
                            // On tablets the peek height is the screen width less
                            // ListUtils.dp(56.0F).
                            bottomSheetBehavior.setPeekHeight(ScreenUtils.getScreenWidth() - ListUtils.dp(56.0F));
                        } else {
                            // On phones the peek height is three quarters of the screen width,
                            // using integer math: a width of 1080 gives 1080 * 3 / 4 = 810.
                            bottomSheetBehavior.setPeekHeight(ScreenUtils.getScreenWidth() * 3 / 4);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns this so that calls can be chained; the list reference is stored as given.
     */
    public BottomSheetMenuDialog setItems(ArrayList<ListItem> items) {
        this.menuItems = items;
        return this;
    }

    public BottomSheetMenuDialog setItemListener(MenuItemListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }
}
