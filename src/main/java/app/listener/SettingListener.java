/*
 * Setting callbacks: a string key and value change, and a separate boolean flag change.
 */
package app.listener;

public interface SettingListener {
    void onSettingChanged(String key, String value);

    void onFlagChanged(boolean enabled);
}
