package core.general.base.listener;

/** Told when the soft keyboard closes. */
public interface KeyboardClosedListener {
    void onKeyboardClosed();
}
