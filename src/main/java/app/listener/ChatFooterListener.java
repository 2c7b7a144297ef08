package app.listener;

public interface ChatFooterListener {
	/**
	 * onVoiceRecorded passes the recorded file's path, its length in seconds and its name.
	 */
	void onSendClick();

    void onCustomKeyboardClick();

    void onClearReplyClick();

    void onVoiceRecorded(String path, int duration, String name);

    void onSendInAppClick();

    void onHidden();

    void onSendImage(String imagePath);

    void onCountChanged(int count);

    /** The chat layout's height changed (the keyboard panel opened, closed or resized). */
    void onParentHeightChanged(int height);

}
