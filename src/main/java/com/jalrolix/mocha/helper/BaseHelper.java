package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

public class BaseHelper {
    private final BaseSlidingFragmentActivity activity;

    public BaseHelper(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
    }
}
