package com.jalrolix.mocha.module.tiin.activitytiin;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.tiin.childtiin.fragment.ChildTiinFragment;

/**
 * A Tiin list opened from the Tiin screens. Extra "key" 5 shows the articles of one category or
 * topic ("idcategory", titled "title"). Other keys have no list here, and the screen closes.
 */
public class TiinActivity extends BaseSlidingFragmentActivity {
    public static final int KEY_CATEGORY = 5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiin);
        int key = getIntent() == null ? 0 : getIntent().getIntExtra("key", 0);
        if (key != KEY_CATEGORY) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            int categoryId = getIntent().getIntExtra("idcategory", 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ChildTiinFragment.newInstance(categoryId))
                    .commit();
        }
    }
}
