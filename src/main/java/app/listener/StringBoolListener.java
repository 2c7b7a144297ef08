/*
 * Two unrelated callbacks: a string with its selection state, and a ThreadModel with an int error.
 */
package app.listener;

import com.jalrolix.mocha.database.model.ThreadModel;

public interface StringBoolListener {
	void onStringToggle(String value, boolean isSelected);

    void onModelAction(ThreadModel s, int error);

}
