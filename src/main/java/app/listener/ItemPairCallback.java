/*
 * Like HolderActionCallback, but also passes the current ImageInfo within the folder.
 */
package app.listener;

import com.jalrolix.mocha.helper.image.ImageFolder;
import com.jalrolix.mocha.helper.image.ImageInfo;

public interface ItemPairCallback {
    public void onHolderPairAction(ImageFolder folder, ImageInfo currentImage, int presId);
}
