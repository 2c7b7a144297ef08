/*
 * Text callbacks. onTextMatch is the only one that returns a value, a boolean for a text against a
 * query.
 */
package app.listener;

public interface TextActionListener {
    void onTextSubmit(String text);

    boolean onTextMatch(String text, String query);

    void onTextCleared(String text);
}
