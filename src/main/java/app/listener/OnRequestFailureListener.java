package app.listener;

public interface OnRequestFailureListener {
    /**
     * Same signature as FeedItemListener.onFailure2, so one method can serve both interfaces.
     */
    void onFailure2(String img, int typeTransfer);
}
