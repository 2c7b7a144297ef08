package app.listener;

public interface SmartTextClickListener {
    /**
     * Same signature as FeedItemListener.onSmartTextClick, so one method can serve both interfaces.
     */
    void onSmartTextClick(String text, int type);
}
