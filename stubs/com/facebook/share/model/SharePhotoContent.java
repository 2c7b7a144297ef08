// Stand-in for the Facebook SDK: photos to share (nothing is shared here).
package com.facebook.share.model;

import java.util.List;

public final class SharePhotoContent {
    private SharePhotoContent() {
    }

    public static class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public Builder setPhotos(List<SharePhoto> photos) {
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
