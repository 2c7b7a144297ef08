package core.general.base.listener;

/** Told when the soft keyboard opens, and when the chat's input field is tapped. */
public interface KeyboardStateListener {
    void onKeyboardOpened();

    void onInputClicked();
}
