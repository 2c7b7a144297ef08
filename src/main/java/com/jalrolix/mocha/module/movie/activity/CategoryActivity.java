package com.jalrolix.mocha.module.movie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.movie.model.Category2;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.movie.event.CategoryDetailEvent;
import com.jalrolix.mocha.module.movie.fragment.CategoryDetailFragment;
import com.natcom.superapp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The films of one movie category (a Category2 in "DATA") on their own screen. The user's own
 * lists (watched, liked, watch later) can be emptied from the title bar; a tap on the title
 * scrolls back to the top.
 */
public class CategoryActivity extends BaseSlidingFragmentActivity {
    private Category2 category;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        category = (Category2) getIntent().getSerializableExtra("DATA");
        if (category == null) {
            finish();
            return;
        }
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(category.getName());
        tvTitle.setOnClickListener(v -> EventBus.getDefault().post(new CategoryDetailEvent(category, false, true)));
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        TextView btnDeleteAll = findViewById(R.id.btn_delete_all);
        btnDeleteAll.setVisibility(isUserList(category) ? View.VISIBLE : View.GONE);
        btnDeleteAll.setOnClickListener(v -> EventBus.getDefault().post(new CategoryDetailEvent(category, true, false)));

        if (savedInstanceState == null) {
            CategoryDetailFragment fragment = new CategoryDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("DATA", category);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commit();
        }
    }

    private boolean pageShown;

    @Override
    public void onStart() {
        super.onStart();
        // Alone on the screen, the page is always the one the user sees; its views exist by now.
        CategoryDetailFragment fragment = (CategoryDetailFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (fragment != null && !pageShown) {
            pageShown = true;
            fragment.setUserVisibleHint(true);
        }
    }

    /**
     * The user's watched (-4), liked (-5, -7, -8) and watch-later (-6) lists.
     */
    static boolean isUserList(Category2 category) {
        if (category.getCollectionId() != 0 || category.getId() == null) return false;
        switch (category.getId()) {
            case "-4":
            case "-5":
            case "-6":
            case "-7":
            case "-8":
                return true;
            default:
                return false;
        }
    }
}
