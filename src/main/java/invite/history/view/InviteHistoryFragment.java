/*
 * Shows a paged, filterable list of invite history records inside ChooseContactActivity, with a
 * custom toolbar and two pickers for time period and stage. onAttach caches the host, and
 * onCreateView finds the views, fills the picker options, wires the adapter and starts the first
 * request. Each request sends the time label, the paging offset and a stage code; Gson parses the
 * reply and buildItems turns it into rows with date headers. A picker choice resets the offset and
 * rows and reloads from the start, while load-more advances the offset by ten and appends.
 */
package invite.history.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.movie.api.MovieApi;
import api.request.DataListener;
import c.g.b.menu.Logger;

import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.RecyclerListFragment;
import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.f.DefaultLoadMoreState;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.ui.EllipsisTextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class InviteHistoryFragment extends BaseKeengFragment implements RecyclerListFragment.OnLoadMoreListener {
    private InviteHistoryAdapter adapter;
    private ImageView backButton;
    /**
     * Row list given to the adapter at construction; a refresh clears and refills it, and
     * buildItems reads its last entry to decide whether the next page starts with a header.
     */
    ArrayList<HistoryRow> items = new ArrayList<>();
    private ChooseContactActivity chooseActivity;
    private ApplicationController app;
    private Resources resources;
    /**
     * typeOptions holds all, commission_state_2, commission_state_0 and commission_state_1 in that
     * order; timeOptions holds all, the current month and the previous month.
     */
    private ArrayList<String> timeOptions = new ArrayList<>(), typeOptions = new ArrayList<>();
    /**
     * Paging start sent with each request; it moves in steps of 10 and returns to 0 when a filter
     * changes.
     */
    private int offset = 0;
    private LinearLayoutManager layoutManager;
    private EllipsisTextView titleText;
    /**
     * Time filter sent to the server: empty for all periods, otherwise the picker label text
     * itself.
     */
    private String selectedTime = "";
    /**
     * stateFilter is the stage code that is sent (3 for all, otherwise 0, 1 or 2); stateSelection
     * and timeSelection are indexes into typeOptions and timeOptions that are handed back to the
     * picker.
     */
    private int stateFilter = 3, stateSelection = 0, timeSelection = 0;
    private ImageView moreButton;
    private RecyclerView recyclerView;
    private AppCompatTextView timeText, typeText;
    private RelativeLayout toolbarDetail;
    private View toolbarView;

    public static InviteHistoryFragment newInstance() {
        Bundle args = new Bundle();
        InviteHistoryFragment fragment = new InviteHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both fields open the same picker with their own option list; the callback tells them apart
     * by comparing its target with timeText.
     */
    private void setupPickers() {
        timeText.setOnClickListener(v -> showPicker(timeText, timeOptions, activity.getString(R.string.sc_time_invite_v2)));
        typeText.setOnClickListener(v -> showPicker(typeText, typeOptions, activity.getString(R.string.state)));
    }

    @SuppressLint("StringFormatMatches")
    private void initData() {
        // Order matters: the stateSelection values 0 to 3 set in the picker callback are indexes
        // into this list.
        typeOptions.add(activity.getString(R.string.sex_all));
        typeOptions.add(activity.getString(R.string.commission_state_2));
        typeOptions.add(activity.getString(R.string.commission_state_0));
        typeOptions.add(activity.getString(R.string.commission_state_1));
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1.
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        // Builds three labels: all, this month and the month before; for example, month 1 of year
        // Y gives month 12 of year Y−1 for the third label.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                timeOptions.add(activity.getString(R.string.sex_all));
            } else if (i == 1) {
                String text = String.format(activity.getString(R.string.sc_picker_date_invite), currentMonth, currentYear);
                timeOptions.add(text);
            } else {
                if (currentMonth == 1) {
                    currentMonth = 12;
                    currentYear = currentYear - 1;
                } else {
                    currentMonth = currentMonth - 1;
                }
                String text = String.format(activity.getString(R.string.sc_picker_date_invite), currentMonth, currentYear);
                timeOptions.add(text);
            }
        }
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InviteHistoryAdapter(activity, R.layout.holder_history_invite,
                R.layout.holder_header_history_invite, items);
        adapter.setLoadMoreView(new DefaultLoadMoreState());
        // Load-more requests from the adapter arrive in loadMore below.
        adapter.setOnLoadMoreListener(this);
        adapter.setPreloadCount(1);
        recyclerView.setAdapter(adapter);
        // With timeSelection 0 the label is the all option, so the first request goes out with an
        // empty time filter.
        timeText.setText(timeOptions.get(timeSelection));
        if (timeOptions.get(timeSelection).equals(activity.getString(R.string.sex_all))) {
            selectedTime = "";
        } else {
            selectedTime = (timeOptions.get(timeSelection));
        }
        // The first load runs as a refresh with offset 0 and stateFilter 3, which shows the
        // loading dialog.
        loadHistory(true);
    }

    private void setupBackButton() {
        backButton.setOnClickListener(v -> {
            chooseActivity.onBackPressed();
        });
    }

    @Override
    public void loadMore() {
        // Advances one page of 10; onError undoes this step if the request fails.
        offset = offset + 10;
        loadHistory(false);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.log(TAG, "onAttach :");
        // Throws ClassCastException if the host is not a ChooseContactActivity; initViews and the
        // back button depend on these cached references.
        chooseActivity = (ChooseContactActivity) activity;
        app = (ApplicationController) chooseActivity.getApplicationContext();
        resources = chooseActivity.getResources();
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // initViews must run before initData and setupPickers, which use the views it finds, and
        // it relies on the references cached in onAttach.
        initViews(rootView, container, inflater);
        applyTransparentStatusBar(getActivity());
        initData();
        setupPickers();
        setupBackButton();
        return rootView;
    }

    @Override
    public String createTag() {
        return InviteHistoryFragment.class.getName();
    }

    // Inserts a header row whenever the date group changes, continuing from the last loaded item
    private ArrayList<HistoryRow> buildItems(ArrayList<HistoryItem> response) {
        // Starts from the last row already in items, so a page that continues the same date adds
        // no duplicate header; with an empty list the first item always gets a header.
        HistoryItem obj = null;
        ArrayList<HistoryRow> items = new ArrayList<>();
        if (this.items.size() > 0) {
            obj = this.items.get(this.items.size() - 1).getData();
        }
        items.clear();
        for (int i = 0; i < response.size(); i++) {
            HistoryItem item = response.get(i);
            // Items share a header only while formatDate returns equal text for their timestamps.
            String dateText = TimeHelper.formatDate(item.getTimestamp());
            if (obj == null) {
                items.add(new HistoryRow(true, dateText));
            } else {
                String refText = TimeHelper.formatDate(obj.getTimestamp());
                // For example, dates A, A, B with nothing loaded yet give header A, item, item,
                // header B, item.
                if (!dateText.equals(refText)) {
                    items.add(new HistoryRow(true, dateText));
                }
            }
            items.add(new HistoryRow(item));
            obj = item;
        }
        return items;
    }

    private void loadHistory(boolean isRefresh) {
        // Only a refresh shows the loading dialog and later dismisses it.
        if (isRefresh) {
            activity.showLoading(null, activity.getString(R.string.waiting));
        }
        // The request takes selectedTime, offset and stateFilter as they stand now, so a new
        // filter must be stored before this call.
        new MovieApi().sendInviteSmsTest(selectedTime, offset, stateFilter, new DataListener<String>() {
            @Override
            public void onComplete() {
                if (isRefresh && activity != null) {
                    activity.dismissLoadingDialog();
                }
            }

            @Override
            public void onError(String message) {
                if (isRefresh && activity != null) {
                    activity.dismissLoadingDialog();
                }
                if (!isRefresh) {
                    // A failed page rolls the offset back, floored at 0, so the next loadMore asks
                    // for the same page again; for example, 20 returns to 10.
                    offset = Math.max(0, offset - 10);
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onData(String tag, String data) throws JSONException {
                // An empty or null body changes no rows; when refreshing, only the dialog is
                // dismissed below.
                if (!TextUtils.isEmpty(data)) {
                    // A reply without a data key yields an empty list through getData.
                    HistoryResponse objectResponse = (new Gson()).fromJson(data, HistoryResponse.class);
                    ArrayList<HistoryItem> listData = objectResponse.getData();
                    if (listData.size() > 0) {
                        int size = listData.size();
                        if (isRefresh) {
                            if (size != 0) {
                                // items is cleared before buildItems runs, so the new first row
                                // gets a header instead of being compared with stale rows.
                                items.clear();
                                ArrayList<HistoryRow> newItems = buildItems(listData);
                                items.addAll(newItems);
                                adapter.setData(items);
                                // After a refresh the list scrolls back to the top.
                                if (layoutManager != null) {
                                    layoutManager.scrollToPosition(0);
                                }
                            }
                        } else if (size == 0) {
                            adapter.loadMoreEnd();
                        } else {
                            ArrayList<HistoryRow> newItems = buildItems(listData);
                            adapter.addData(newItems);
                            adapter.loadMoreComplete();
                        }
                    } else if (isRefresh) {
                        items.clear();
                        adapter.setData(items);
                    } else {
                        adapter.loadMoreEnd();
                    }
                }
                if (isRefresh && activity != null) {
                    activity.dismissLoadingDialog();
                }
            }
        });
    }

    private void initViews(View rootView, ViewGroup container, LayoutInflater
            inflater) {
        // These views belong to the host activity's toolbar, so they are looked up there rather
        // than in rootView.
        toolbarView = chooseActivity.getToolbar();
        View customView = inflater.inflate(R.layout.ab_detail, null);
        chooseActivity.setCustomViewToolBar(customView);
        timeText = (AppCompatTextView) rootView.findViewById(R.id.tv_time);
        typeText = (AppCompatTextView) rootView.findViewById(R.id.tv_type);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        titleText = (EllipsisTextView) toolbarView.findViewById(R.id.ab_title);
        backButton = (ImageView) toolbarView.findViewById(R.id.ab_back_btn);
        toolbarDetail = (RelativeLayout) toolbarView.findViewById(R.id.ab_detail);
        moreButton = (ImageView) toolbarView.findViewById(R.id.ab_more_btn);
        //custom background toolbar
        toolbarDetail.setBackground(app.getResources().getDrawable(R.drawable.bg_sc_action_bar));
        backButton.setImageResource(R.drawable.ic_back_white);
        titleText.setTextColor(app.getResources().getColor(R.color.white));
        moreButton.setVisibility(View.GONE);
        titleText.setText(resources.getString(R.string.invite_history));
        titleText.setTextColor(app.getResources().getColor(R.color.white));
        // The title is widened to the full toolbar width and centered.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setGravity(Gravity.CENTER);
    }

    /**
     * Opens a picker for one of the two fields; its callback stores the choice and reloads from
     * the first page.
     */
    private void showPicker(final AppCompatTextView target, ArrayList<String> options, String title) {
        com.bruce.pickerview.f.b_2.c_2 picker = new com.bruce.pickerview.f.b_2.c_2(activity, new com.bruce.pickerview.f.b_2.d_2() {
                    @Override
                    public void a(String text, int id) {
                        target.setText(text);
                        // offset and items are reset before the reload, so the refresh starts at
                        // page one with a fresh run of headers.
                        offset = 0;
                        items.clear();
                        // The time field stores the chosen index and sends the label text itself
                        // as the filter, except the all option, which becomes empty.
                        if (target == timeText) {
                            timeSelection = id;
                            if (text.equals(activity.getString(R.string.sex_all))) {
                                selectedTime = "";
                            } else {
                                selectedTime = text;
                            }
                        } else {
                            // Labels map to the stage codes used by InviteHistoryAdapter: all
                            // gives 3, commission_state_0 gives 1, commission_state_1 gives 2, and
                            // anything else (the commission_state_2 label) gives 0; stateSelection
                            // is that label's index in typeOptions.
                            if (text.equals(activity.getString(R.string.sex_all))) {
                                stateFilter = 3;
                                stateSelection = 0;
                            } else if (text.equals(activity.getString(R.string.commission_state_0))) {
                                stateFilter = 1;
                                stateSelection = 2;
                            } else if (text.equals(activity.getString(R.string.commission_state_1))) {
                                stateFilter = 2;
                                stateSelection = 3;
                            } else {
                                stateFilter = 0;
                                stateSelection = 1;
                            }
                        }
                        loadHistory(true);
                    }
                });
        picker.a(options);
        picker.a(title);
        picker.b(activity.getString(R.string.cancel));
        picker.c(activity.getString(R.string.choose));
        picker.a(16);
        picker.c(25);
        // The stored index for the tapped field is handed to the picker.
        if (target == timeText) {
            picker.b(timeSelection);
        } else {
            picker.b(stateSelection);
        }
        picker.a().a(activity);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w2 = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.bg_sc_action_bar);
            // add sign for controlling the system bar
            w2.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // set color to transparent
            w2.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            // The window background uses the toolbar drawable, so it fills the area behind the
            // transparent status bar.
            w2.setBackgroundDrawable(background);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history_invite;
    }

}
