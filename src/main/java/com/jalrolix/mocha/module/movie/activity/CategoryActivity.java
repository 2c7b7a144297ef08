package com.jalrolix.mocha.module.movie.activity;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

public class CategoryActivity extends BaseSlidingFragmentActivity {
}
