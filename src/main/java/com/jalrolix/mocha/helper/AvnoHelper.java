package com.jalrolix.mocha.helper;

import android.content.Context;

public class AvnoHelper {
    private static AvnoHelper instance;

    public static synchronized AvnoHelper getInstance(Context context) {
        if (instance == null) instance = new AvnoHelper();
        return instance;
    }
}
