package app.listener;

import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;

/**
 * Four abstract methods, so it needs a full implementation rather than a lambda.
 */
public interface ConversationListener {
	void onReloadRequested();

	void onDataLoaded(ArrayList<Contact> contactArrayList);

	void onPositionChanged(int position);

	void onLoadEnded();

}
