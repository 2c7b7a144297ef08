// Stand-in for the Facebook SDK: direct sharing; always refused.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.Unavailable;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        Unavailable.refuse(callback);
    }
}
