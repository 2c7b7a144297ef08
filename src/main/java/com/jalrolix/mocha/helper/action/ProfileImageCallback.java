package com.jalrolix.mocha.helper.action;

/** The answer to a change of the user's profile pictures (a picture removed). */
public interface ProfileImageCallback {
    void onResponse();

    void onError(int code);
}
