/*
 * Guest book picks: one callback for a background, another for an emoji sticker.
 */
package app.listener;

import com.jalrolix.mocha.database.model.guestbook.EmoSticker;
import com.jalrolix.mocha.database.model.guestbook.GuestBookBackground;

public interface ModelSelectListener {
	void onModelSelected(GuestBookBackground model);

	void onModelChosen(EmoSticker model);

}
