// Stand-in for the Facebook SDK: the sharer and its result.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private Result() {
        }
    }
}
