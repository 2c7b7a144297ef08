/*
 * Open, save, delete and report callbacks, each receiving the StrangerInfo item concerned.
 */
package app.listener;

import com.jalrolix.mocha.database.model.StrangerInfo;

public interface MediaActionListener {
    void onMediaOpen(StrangerInfo item);

    void onMediaSave(StrangerInfo item);

    void onMediaDelete(StrangerInfo item);

    void onMediaReport(StrangerInfo item);
}
