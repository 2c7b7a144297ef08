package com.jalrolix.mocha.module.video.activity;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

public class CategoryActivity extends BaseSlidingFragmentActivity {
}
