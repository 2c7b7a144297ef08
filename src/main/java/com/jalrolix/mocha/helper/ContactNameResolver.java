package com.jalrolix.mocha.helper;

import android.content.Context;

public class ContactNameResolver {
    private static ContactNameResolver instance;

    public static synchronized ContactNameResolver getInstance(Context context) {
        if (instance == null) instance = new ContactNameResolver();
        return instance;
    }
}
