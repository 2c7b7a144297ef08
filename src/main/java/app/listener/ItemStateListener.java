/*
 * Notifications across a ChatMessage's life, from insertion and updates through removal, failure,
 * clearing and restoration. Each receives the message.
 */
package app.listener;

import com.jalrolix.mocha.database.model.ChatMessage;

public interface ItemStateListener {
	void onItemInserted(ChatMessage s);

	void onItemUpdated(ChatMessage s);

	void onItemRemoved(ChatMessage s);

	void onItemMoved(ChatMessage s);

	void onItemLoaded(ChatMessage s);

	void onItemFailed(ChatMessage s);

	void onItemCleared(ChatMessage s);

	void onItemRestored(ChatMessage s);

}
