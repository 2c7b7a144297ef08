/*
 * Single callback that delivers a selected string value.
 */
package app.listener;

public interface StringSelectListener {
    void onStringSelected(String value);
}
