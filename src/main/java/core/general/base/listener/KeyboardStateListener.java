package core.general.base.listener;

/** Told when the soft keyboard opens. */
public interface KeyboardStateListener {
    void onKeyboardOpened();
}
