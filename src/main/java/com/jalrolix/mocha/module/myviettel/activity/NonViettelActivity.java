package com.jalrolix.mocha.module.myviettel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.helper.TextHelper;
import com.natcom.superapp.R;

/**
 * Told to an account that is not a Viettel number, in place of a Viettel-only feature: the
 * feature's title ("TITLE") and its rules ("POSITION", HTML from the remote config).
 */
public class NonViettelActivity extends BaseSlidingFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_viettel);
        TextView title = findViewById(R.id.tv_title);
        TextView rule = findViewById(R.id.tv_rule);
        String titleText = getIntent().getStringExtra("TITLE");
        String ruleText = getIntent().getStringExtra("POSITION");
        title.setText(titleText == null ? "" : titleText);
        rule.setText(ruleText == null ? "" : TextHelper.fromHtml(ruleText));
        findViewById(R.id.button_back).setOnClickListener(v -> finish());
    }
}
