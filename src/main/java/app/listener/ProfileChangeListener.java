package app.listener;

public interface ProfileChangeListener {
    /**
     * Carries the name, birthday and gender read from the Facebook profile.
     */
    void onRequestFacebookChange(String name, String birthday, int gender);
    void onAvatarChange(String avatarPath);
    void onCoverChange(String coverPath);
}
