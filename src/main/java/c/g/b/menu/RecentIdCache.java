/*
 * Keeps a persisted list of recently seen ids under one preference key and uses it to move seen
 * items out of a new batch.
 */
package c.g.b.menu;

import app.common.core.data.IdFilterable;
import app.tabvideo.bridge.AppPrefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RecentIdCache {

    private List<String> ids;
    private AppPrefs prefs;
    private String cacheKey;

    public RecentIdCache(String key) {
        prefs = AppPrefs.getInstance();
        cacheKey = key;
        // The list is null when nothing is stored yet. prioritizeSeen then returns its input
        // unchanged, and markSeen creates the list.
        ids = (List<String>) prefs.get(key, new TypeToken<ArrayList<String>>() {
        }.getType());
        Gson gson = new Gson();
        if ("cache_ids_video_seen".equals(key)) {
        } else if ("cache_ids_tiin_seen".equals(key)) {
        }
    }

    public <O extends IdFilterable> ArrayList<O> prioritizeSeen(ArrayList<O> newData) {
        // Needs at least six items. Batches of five or fewer are returned untouched.
        if (ids != null
                && newData != null
                && !newData.isEmpty()
                && newData.size() > 5) {
            ArrayList<O> seen = new ArrayList<>();
            // Walks backward so that removing an item does not shift the indexes still to be
            // visited.
            for (int i = newData.size() - 1; i >= 0; i--) {
                if (ids.contains(newData.get(i).getIdFilter())) {
                    seen.add(newData.remove(i));
                }
            }
            // refill with the most recently seen items up to the minimum size
            if (newData.size() < 5) {
                // At least six items less k seen ones is under five only if k is at least 2, and
                // then at most k-1 are needed, so seen never runs out.
                int addIndex = seen.size() - 1;
                do {
                    newData.add(seen.get(addIndex--));
                } while (newData.size() != 5);
            }
        }
        return newData;
    }

    public void markSeen(String id) {
        if (ids == null) ids = new ArrayList<>();
        // A repeated id moves to the end. A new id over a full list drops index 0, so with 20 ids
        // the size stays 20.
        if (ids.contains(id)) {
            ids.remove(id);
        } else if (ids.size() >= 20) {
            ids.remove(0);
        }
        ids.add(id);
        prefs.put(cacheKey, ids);
    }

}
