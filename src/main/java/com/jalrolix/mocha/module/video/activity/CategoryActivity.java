/*
 * Opens one VideoCategory passed as the "DATA" extra and shows it on its own screen, finishing at
 * once when the extra is missing. It puts the category's name in the title, hides the delete-all
 * button the layout also has, and places a CategoryDetailFragment with the same "DATA" argument in
 * frame_content. onStart then marks that page visible once.
 */
package com.jalrolix.mocha.module.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.video.fragment.CategoryDetailFragment;
import com.jalrolix.mocha.module.videohome.model.VideoCategory;
import com.natcom.superapp.R;

/**
 * The videos (and channels) of one video category (a VideoCategory in "DATA") on their own
 * screen.
 */
public class CategoryActivity extends BaseSlidingFragmentActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        VideoCategory category = (VideoCategory) getIntent().getSerializableExtra("DATA");
        if (category == null) {
            finish();
            return;
        }
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(category.getName());
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        // This screen has no delete-all action, so the layout's button is hidden.
        findViewById(R.id.btn_delete_all).setVisibility(View.GONE);

        // Only on a fresh start; after recreation the fragment manager restores the earlier
        // fragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            CategoryDetailFragment fragment = new CategoryDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("DATA", category);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commit();
        }
    }

    /**
     * Keeps the visible hint from being sent again on each later onStart, for example after
     * returning from another screen.
     */
    private boolean pageShown;

    @Override
    public void onStart() {
        super.onStart();
        // Alone on the screen, the page is always the one the user sees; its views exist by now.
        CategoryDetailFragment fragment = (CategoryDetailFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (fragment != null && !pageShown) {
            pageShown = true;
            // Sent once per activity instance; a recreated activity starts with pageShown false
            // and sends it again to the restored fragment.
            fragment.setUserVisibleHint(true);
        }
    }
}
