package app.listener;

public interface StringActionCallback {
    /**
     * Completion carries two strings and an int errorCode.
     */
    void onRequestCompleted(String imagePath, String mSelectedDisk, int errorCode);
    void onNameChanged(String newName);
    void onOwnerChanged(String newAccount);
}
