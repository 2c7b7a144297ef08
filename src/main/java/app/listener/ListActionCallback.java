package app.listener;

public interface ListActionCallback {
	/**
	 * onEventReceived bundles data, count and type, while onCountChanged reports the count alone.
	 */
	void onLoadMore();

    void onCleared();

    void onStarted();

    void onEventReceived(String data, int count, String type);

    void onStopped();

    void onHidden();

    void onTitleChanged(String message);

    void onCountChanged(int count);

    /** The chat layout's height changed (the keyboard panel opened, closed or resized). */
    void onParentHeightChanged(int height);

}
