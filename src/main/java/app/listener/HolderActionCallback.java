/*
 * Reports an action on an ImageFolder together with an int presId value.
 */
package app.listener;

import com.jalrolix.mocha.helper.image.ImageFolder;

public interface HolderActionCallback {
    public void onHolderAction(ImageFolder folder, int presId);
}
