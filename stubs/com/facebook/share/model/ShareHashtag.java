// Stand-in for the Facebook SDK: a hashtag on shared content (nothing is shared here).
package com.facebook.share.model;

public final class ShareHashtag {
    private ShareHashtag() {
    }

    public static class Builder {
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
