/*
 * Receives the result of a category load: the categories with their ad entries, or an error
 * message.
 */
package app.video.callback;

import com.jalrolix.mocha.model.tab_video.AdsRegisterVip;
import com.jalrolix.mocha.model.tab_video.Category;

import java.util.ArrayList;

public interface CategoryCallback {

    void onLoaded(ArrayList<Category> categories, ArrayList<AdsRegisterVip> ads);

    void onError(String message);
}
