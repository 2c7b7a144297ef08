/*
 * Contact callbacks. List and roster changes carry no data, presence changes carry the affected
 * contacts, and completion carries a total user count.
 */
package app.listener;

import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;

public interface ContactChangeListener {
	void onContactsChanged();

	void onPresenceChanged(ArrayList<Contact> contactArrayList);

	void onContactListComplete(int totalUser);

	void onRosterChanged();

}
