package com.jalrolix.mocha.helper;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

/** The one-line text a quoted (replied-to) message shows above the chat input. */
public final class TitleHelper {
    private TitleHelper() {
    }

    /**
     * The message's text on one line, or the file name of a file message; "" when it has
     * neither.
     */
    public static String buildPreviewText(String content, String fileName, ApplicationController app) {
        if (!TextUtils.isEmpty(content)) {
            return content.replace('\n', ' ').trim();
        }
        return fileName == null ? "" : fileName;
    }
}
