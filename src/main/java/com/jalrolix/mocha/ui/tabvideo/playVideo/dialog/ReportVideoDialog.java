/*
 * Builds a bottom sheet in code, with a title over a list of report reasons, and sends the picked
 * reason to the video service. The reasons come from a string array resource, and each row also
 * carries a number one above its position in that array. A tap reports the video last passed to
 * setVideo and then dismisses the sheet. setTitle keeps the built heading in step with the
 * dialog's own title.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.menu.MenuAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.dialog.ShareBottomDialog;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * Reports a video: the user picks a reason, the report goes to the video service with the
 * reason's number and text, and the sheet closes with a thank-you.
 */
public class ReportVideoDialog extends ShareBottomDialog {
    private final BaseSlidingFragmentActivity activity;
    private final TextView tvTitle;
    private Video video;

    public ReportVideoDialog(BaseSlidingFragmentActivity activity) {
        super(activity);
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels: at density 2.0 this gives 32 px, and the title gets half of
        // that below it.
        int padding = Math.round(16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        tvTitle = new TextView(activity);
        tvTitle.setPadding(padding, padding, padding, padding / 2);
        tvTitle.setTextColor(0xFF212121);
        tvTitle.setText(R.string.report_video);
        root.addView(tvTitle);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        String[] reasons = activity.getResources().getStringArray(R.array.video_report_reasons);
        ArrayList<ListItem> items = new ArrayList<>();
        for (int i = 0; i < reasons.length; i++) {
            // The fourth value is i + 1, so the first reason in the array carries 1 and not 0.
            items.add(new ListItem(reasons[i], 0, reasons[i], i + 1));
        }
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem reason = (ListItem) item;
                    // The row's type and text become the report's reason id and message.
                    report(reason.getType(), String.valueOf(reason.getText()));
                }
                // The sheet closes on every tap, even when the tapped item is not a ListItem and
                // nothing is reported.
                dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
            }
        });
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * The heading of the sheet.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Both are set because the visible heading is the built TextView, not the dialog's own
        // title.
        super.setTitle(title);
        tvTitle.setText(title);
    }

    private void report(int reasonId, String message) {
        // With no video set, nothing is sent and no toast is shown.
        if (video == null) return;
        ApplicationController app = (ApplicationController) activity.getApplication();
        // The report goes through the client held by the application's component, and the toast is
        // shown as soon as reportVideo returns.
        app.getAppComponent().client().reportVideo(video, reasonId, message);
        activity.showToastRes(R.string.report_video_sent);
    }
}
