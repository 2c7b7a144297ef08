/*
 * Shows one of three saving lists in a single RecyclerView, picking the list from the intent and
 * loading it through SavingApi. Each load method creates a Loader, and its constructor shows the
 * spinner at once. The API answer then reaches the Loader: a result goes to show(), which builds
 * that list's adapter, and an error switches to the empty text. On completion the spinner is
 * hidden. showEmpty toggles between the list and the empty text, so after each result or error
 * exactly one of the two is visible.
 */
package com.jalrolix.mocha.module.saving.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.adapter.PromotionAdapter;
import com.jalrolix.mocha.module.adapter.SavingDetailAdapter;
import com.jalrolix.mocha.module.adapter.SavingOverviewAdapter;
import com.jalrolix.mocha.module.saving.api.SavingApi;
import com.jalrolix.mocha.module.saving.model.Promotion;
import com.jalrolix.mocha.module.saving.model.SavingDetailModel;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The saving screens, by the int extra "TYPE": 19 the overview of what the account saved
 * (statistics, then the days with their details), 20 the promotions shown to an account that
 * still needs the intro, 21 the details of a period (String extras "TITLE", "START_DATE",
 * "END_DATE").
 */
public class SavingActivity extends BaseSlidingFragmentActivity {
    private RecyclerView recyclerView;
    private View progress;
    /**
     * Also serves as the error display: onError writes the server message here when there is one.
     */
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);
        recyclerView = findViewById(R.id.recycler_view);
        progress = findViewById(R.id.progress_loading);
        tvEmpty = findViewById(R.id.tv_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.button_back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.tv_title);
        // A missing or unknown TYPE falls to the default branch, so for example TYPE 7 shows the
        // same overview as 19.
        switch (getIntent().getIntExtra("TYPE", 19)) {
            case 20:
                title.setText(R.string.saving_promotions);
                loadPromotions();
                break;
            case 21:
                String titleText = getIntent().getStringExtra("TITLE");
                // An empty or absent TITLE extra falls back to the generic saving title.
                title.setText(TextUtils.isEmpty(titleText) ? getString(R.string.saving_title) : titleText);
                // The dates go through unchanged; a missing extra is passed on as null.
                loadDetails(getIntent().getStringExtra("START_DATE"), getIntent().getStringExtra("END_DATE"));
                break;
            default:
                title.setText(R.string.saving_title);
                loadOverview();
                break;
        }
    }

    private void loadOverview() {
        new SavingApi().getOverview(new Loader<SavingApi.Overview>() {
            @Override
            void show(SavingApi.Overview overview) {
                // A null answer and a null day list both become an empty list, so the adapter is
                // never built with null days.
                ArrayList<SavingDetailModel.SavingDetails> days = overview == null || overview.getSavingDetails() == null
                        ? new ArrayList<>() : overview.getSavingDetails();
                SavingOverviewAdapter adapter = new SavingOverviewAdapter(SavingActivity.this, days);
                // The statistics are set separately from the days and are null when the answer
                // carried no data.
                adapter.setStatistics(overview == null ? null : overview.getStatistics());
                recyclerView.setAdapter(adapter);
                // Emptiness is judged by the adapter's item count once the data is set.
                showEmpty(adapter.getItemCount() == 0);
            }
        });
    }

    private void loadPromotions() {
        new SavingApi().getPromotions(new Loader<ArrayList<Promotion>>() {
            @Override
            void show(ArrayList<Promotion> promotions) {
                PromotionAdapter adapter = new PromotionAdapter(SavingActivity.this,
                        promotions == null ? new ArrayList<>() : promotions);
                recyclerView.setAdapter(adapter);
                showEmpty(adapter.getItemCount() == 0);
            }
        });
    }

    private void loadDetails(String startDate, String endDate) {
        new SavingApi().getHistoryDetail(startDate, endDate, new Loader<ArrayList<SavingDetailModel.Details>>() {
            @Override
            void show(ArrayList<SavingDetailModel.Details> details) {
                SavingDetailAdapter adapter = new SavingDetailAdapter(SavingActivity.this,
                        details == null ? new ArrayList<>() : details);
                recyclerView.setAdapter(adapter);
                showEmpty(adapter.getItemCount() == 0);
            }
        });
    }

    private void showEmpty(boolean empty) {
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the spinner until the answer, then the data or the server's message.
     */
    private abstract class Loader<T> implements KeyedCallback<T> {
        /**
         * Runs when a load method evaluates new Loader<...>(){} as the API argument, which is
         * before the request is made, so the spinner covers the whole call.
         */
        Loader() {
            progress.setVisibility(View.VISIBLE);
        }

        abstract void show(T data);

        @Override
        public void onKeyedResult(String key, T data) {
            // A result that arrives after the activity started finishing is dropped, so no adapter
            // is attached to a closing screen.
            if (!isFinishing()) show(data);
        }

        @Override
        public void onError(String message) {
            if (isFinishing()) return;
            // Errors reuse the empty view; with a blank message the empty text keeps whatever it
            // already showed.
            showEmpty(true);
            if (!TextUtils.isEmpty(message)) tvEmpty.setText(message);
        }

        @Override
        public void onComplete() {
            // Only the spinner is touched here: onKeyedResult or onError has already chosen
            // between the list and the empty view.
            if (!isFinishing()) progress.setVisibility(View.GONE);
        }
    }
}
