/*
 * Keeps sticker collections, sticker items and recently used stickers in memory, backed by
 * StickerDataSource and a private SharedPreferences file. init must run first, and reload then
 * builds everything in order: collections, the per-collection sticker index, the recent list, the
 * visible and sticky lists, and the saved new-collection ids. fetchCollections asks the server for
 * the collection list. It merges the reply into the local collections, applies the store's hidden
 * and removed lists, rebuilds the lists and stores the new ids. Downloads of the default
 * collection, chat message files and single stickers run on AsyncTask's thread pool, and this
 * class listens to the default collection's download and retries on failure.
 */
package app.call;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.database.dao.StickerDataSource;
import app.media.StickerDownloadTask;
import c.g.b.menu.Logger;
import app.core.base.request.task.DownloadStickerTask;
import app.message.download.MessageDownloadTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerCollectionResponse;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.StoreInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.helper.AppConstants.StoragePaths;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.StorageStrategy;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.restful.StringRequest;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerManager implements StickerDownloadTask.StickerDownloadListener {
    private static final String TAG = "StickerManager";
    /**
     * Null until init runs, so every method that reads or writes the database needs init first.
     */
    private StickerDataSource stickerDao;
    private ApplicationController app;
    private SharedPreferences preferences;
    /**
     * Every collection read from the database, including hidden and removed ones. It is replaced
     * on reload, deleteCollection and reloadCollections, and appended to by mergeCollections.
     */
    private List<StickerCollection> collections;
    /**
     * Built only by updateCollectionLists: non-default collections that pass the state filter,
     * sorted by the collection comparator. It is null before the first rebuild.
     */
    private List<StickerCollection> visibleCollections;
    /**
     * Server ids of collections listed as new, parsed from the "new_stickers_from_server_v2"
     * preference.
     */
    private List<Integer> newCollectionIds;
    /**
     * Visible collections that are sticky or downloaded, sorted, always followed by one synthetic
     * store entry.
     */
    private List<StickerCollection> stickyCollections;
    /**
     * Collection id to its stickers. It is replaced whole by indexStickersByCategory, and its
     * lists hold the same item objects as stickers.
     */
    private HashMap<Integer, ArrayList<StickerItem>> stickersByCategory;
    /**
     * Flat list of every stored sticker. Each rebuild of the index starts from this list.
     */
    private List<StickerItem> stickers;
    private StickerCollection defaultCollection;
    /**
     * Read once in init; -1 when the preference was never written.
     */
    private long lastGetListTime;
    /**
     * Capped at 20 by both updateRecentStickers and addStickerToRecent.
     */
    private ArrayList<StickerItem> recentStickers = new ArrayList<>();
    /**
     * Counts failed default-collection downloads. onDownloadResult retries only while it is below
     * 3.
     */
    private int retryCount = 0;
    /**
     * Ids registered by callers; takePendingStatus empties it.
     */
    private HashSet<Integer> pendingDownloads = new HashSet<>();
    /** Stickers being fetched one by one (collection id * 100000 + item id). */
    private final HashSet<Integer> pendingStickers = new HashSet<>();

    /**
     * Only keeps the application and opens the preferences; the DAO is not available until init.
     */
    public StickerManager(ApplicationController app) {
        this.app = app;
        preferences = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    public void init() {
        stickerDao = StickerDataSource.getInstance(app);
        lastGetListTime = preferences.getLong("TIMESTAMP_GET_LIST_STICKER", -1);
    }

    /**
     * Rebuilds the sticker index from the database. It then fills in items for any downloaded
     * collection that has none in the index, so collections must already be loaded (reload does
     * that first); with no collections that second pass is skipped.
     */
    public void loadData() {
        stickers = stickerDao.getAllStickers();

        // A fresh empty map, so lookups work even when the database returns no stickers.
        stickersByCategory = new HashMap<>();

        if (stickers != null && !stickers.isEmpty()) {
            indexStickersByCategory(stickers);
        }

        if (collections != null && !collections.isEmpty()) {
            List<StickerCollection> unindexedList = new ArrayList<>();
            for (StickerCollection collection : collections) {
                if (collection.isDownloaded() && !stickersByCategory.containsKey(collection.getServerId())) {
                    unindexedList.add(collection);
                }
            }
            if (!unindexedList.isEmpty()) {
                createStickerItems(unindexedList);
            }
        }
    }

    /**
     * Creates items numbered 1 to getNumberSticker without reading any file. For example,
     * collection 12 with 3 stickers yields items 1, 2 and 3 with paths ROOT_PATH/.Sticker/12/1.png
     * and 1.mp3, and so on. All are marked fully downloaded, inserted into the database and
     * appended to stickers, and then the whole index is rebuilt.
     */
    private void createStickerItems(List<StickerCollection> collections) {
        List<StickerItem> newStickers = new ArrayList<>();
        for (StickerCollection collection : collections) {
            for (int i = 1; i <= collection.getNumberSticker(); i++) {
                StickerItem item = new StickerItem();
                item.setItemId(i);
                item.setCollectionId(collection.getServerId());
                item.setImagePath(StoragePaths.ROOT_PATH +
                        "/.Sticker/" + collection.getServerId() + "/" + i + ".png");
                item.setVoicePath(StoragePaths.ROOT_PATH +
                        "/.Sticker/" + collection.getServerId() + "/" + i + ".mp3");
                item.setImageDownloaded(true);
                item.setVoiceDownloaded(true);
                newStickers.add(item);
            }
        }
        if (!newStickers.isEmpty()) {
            stickerDao.insertStickers(newStickers);
            stickers.addAll(newStickers);
            indexStickersByCategory(stickers);
        }
    }

    /**
     * Groups items by collection id, keeping their order in the list. Because the map is replaced,
     * an entry dropped by removeCollection comes back on the next rebuild as long as its items are
     * still in stickers.
     */
    private void indexStickersByCategory(List<StickerItem> stickers) {
        HashMap<Integer, ArrayList<StickerItem>> map = new HashMap<>();
        for (StickerItem item : stickers) {
            int categoryId = item.getCollectionId();

            ArrayList<StickerItem> list;
            if (map.containsKey(categoryId)) {
                list = map.get(categoryId);
            } else {
                list = new ArrayList<>();
                map.put(categoryId, list);
            }
            list.add(item);
        }
        stickersByCategory = map;
    }

    /**
     * Order matters: loadData and updateCollectionLists both read collections, so it must be
     * reloaded first. New ids come last, after the lists they are checked against.
     */
    public void reload() {
        this.collections = stickerDao.getAllCollections();
        loadData();
        updateRecentStickers();
        updateCollectionLists();
        loadNewCollectionIds();
    }

    /**
     * Set operations rely on StickerCollection's equals and hashCode. After the first removeAll,
     * oldSet holds only local entries the server no longer lists. Because those are not in newSet,
     * the second removeAll leaves newSet equal to the whole server list, so
     * updateChangedCollections sees every server entry. newSet2 holds only truly added ones.
     * Example: old {A,B}, new {B,C} gives oldSet {A}, newSet {B,C} and newSet2 {C}. C is inserted,
     * B is compared field by field, and A is left to applyStoreInfo.
     */
    public void mergeCollections(List<StickerCollection> oldList, List<StickerCollection> newList) {
        if (oldList != null && !oldList.isEmpty()) {
            if (newList != null && !newList.isEmpty()) {
                HashSet<StickerCollection> oldSet = new HashSet<>(oldList);
                HashSet<StickerCollection> newSet = new HashSet<>(newList);
                oldSet.removeAll(newSet);
                newSet.removeAll(oldSet);

                // lay stiker can add them
                HashSet<StickerCollection> newSet2 = new HashSet<>(newList);
                HashSet<StickerCollection> oldSet2 = new HashSet<>(oldList);
                newSet2.removeAll(oldSet2);

                if (!newSet.isEmpty()) {
                    updateChangedCollections(newSet);
                }
                if (!newSet2.isEmpty()) {
                    List<StickerCollection> actuallyAddedCollections = new ArrayList<>(newSet2);
                    for (StickerCollection collection : actuallyAddedCollections) {
                        // Not-yet-downloaded sticky additions get the current time as their sticky
                        // stamp.
                        if (collection.isSticky() == 1 && !collection.isDownloaded()) {
                            collection.setLastSticky(TimeHelper.getCurrentTime());
                        }
                        collection.setIsNew(true);
                        // Setting local to server + 1 keeps the later check lastLocalUpdate <
                        // lastServerUpdate false for the same server value. For example, server
                        // 500 gives local 501, so no item update is flagged until the server
                        // passes 501.
                        collection.setLastLocalUpdate(collection.getLastServerUpdate() + 1);
                        collection.setLastInfoUpdate(collection.getLastInfoUpdate() + 1);
                    }
                    // Appended to the in-memory list and inserted into the database, both as new
                    // rows.
                    collections.addAll(actuallyAddedCollections);
                    stickerDao.insertCollections(actuallyAddedCollections);
                }
            } else {
                // An empty server reply sets every local collection to state -1.
                // updateCollectionLists then keeps only the downloaded ones visible.
                for (StickerCollection collection : oldList) {
                    collection.setCollectionState(-1);
                }
                stickerDao.updateCollections(oldList);
            }
        } else if (newList != null && !newList.isEmpty()) {
            // luu toan bo list
            collections = newList;
            for (StickerCollection collection : newList) {
                if (collection.isSticky() == 1 && !collection.isDownloaded()) {
                    collection.setLastSticky(TimeHelper.getCurrentTime());
                }
                collection.setIsNew(true);
                collection.setLastLocalUpdate(collection.getLastServerUpdate() + 1);
                collection.setLastInfoUpdate(collection.getLastInfoUpdate() + 1);
                if (collection.isDefault() == 1) {
                    defaultCollection = collection;
                    downloadDefaultSticker();
                }
            }
            stickerDao.insertCollections(newList);
        }
    }

    /**
     * Matches server entries to local ones by server id; unknown ids are skipped. Changed fields
     * are copied into the existing local object, so lists holding it see the change. A lagging
     * local timestamp flags the items for update. The default collection is re-downloaded when it
     * is not yet downloaded, or when its items are flagged. Before that download its
     * lastLocalUpdate is set to server + 1.
     */
    private void updateChangedCollections(HashSet<StickerCollection> newCollections) {
        HashMap<Integer, StickerCollection> mapOldCollection = new HashMap<>();
        for (StickerCollection collection : collections) {
            mapOldCollection.put(collection.getServerId(), collection);
        }
        ArrayList<StickerCollection> collectionsToUpdate = new ArrayList<>();
        for (StickerCollection newCollection : newCollections) {
            StickerCollection oldCollection = mapOldCollection.get(newCollection.getServerId());
            if (oldCollection == null) {
                continue;
            }
            boolean needUpdate = false;
            boolean needUpdateCollection = false;
            if (isCollectionChanged(oldCollection, newCollection)) {
                copyCollectionFields(oldCollection, newCollection);
                needUpdate = true;
            }
            // Example: local 300 and server 310. If copyCollectionFields ran, it stored 311 in
            // lastServerUpdate; this step sets it back to 310 and flags the items.
            if (oldCollection.getLastLocalUpdate() < newCollection.getLastServerUpdate()) {
                oldCollection.setLastServerUpdate(newCollection.getLastServerUpdate());
                needUpdateCollection = true;
                Logger.debug(TAG, "need to update item of collection " + oldCollection.getServerId());
            }
            if (oldCollection.isDefault() == 1) {
                defaultCollection = oldCollection;
                if (defaultCollection.isDownloaded()) {
                    if (needUpdateCollection) {
                        defaultCollection.setLastLocalUpdate(newCollection.getLastServerUpdate() + 1);
                        downloadDefaultSticker();
                    }
                } else {
                    defaultCollection.setLastLocalUpdate(newCollection.getLastServerUpdate() + 1);
                    downloadDefaultSticker();
                }
            }
            if (needUpdate) {
                collectionsToUpdate.add(oldCollection);
            } else if (needUpdateCollection && oldCollection.isDefault() != 1) {
                collectionsToUpdate.add(oldCollection);
            }
        }
        if (!collectionsToUpdate.isEmpty()) {
            stickerDao.updateCollections(collectionsToUpdate);
        }
    }

    /**
     * Copies only the server-controlled fields; local id, download flag, state and new flag stay
     * as they were. The sticky stamp is set only when a not-downloaded collection turns sticky.
     * Both update stamps are stored as the server value + 1.
     */
    private void copyCollectionFields(StickerCollection oldCollection, StickerCollection newCollection) {
        if (oldCollection.isSticky() == 0 && newCollection.isSticky() == 1 && !oldCollection.isDownloaded()) {
            oldCollection.setLastSticky(TimeHelper.getCurrentTime());
        }
        oldCollection.setIsSticky(newCollection.isSticky());
        oldCollection.setIsDefault(newCollection.isDefault());
        oldCollection.setLastInfoUpdate(newCollection.getLastInfoUpdate() + 1);
        oldCollection.setLastServerUpdate(newCollection.getLastServerUpdate() + 1);
        oldCollection.setCollectionName(newCollection.getCollectionName());
        oldCollection.setCollectionPreviewPath(newCollection.getCollectionPreviewPath());
        oldCollection.setCollectionIconPath(newCollection.getCollectionIconPath());
        oldCollection.setNumberSticker(newCollection.getNumberSticker());
        oldCollection.setOrder(newCollection.getOrder());
    }

    /**
     * A timestamp counts only when the server's is larger. Because copies store the server value +
     * 1, a repeated reply with the same value, say info 40, is no longer newer: local holds 41. A
     * null name, preview or icon from the server never counts as a change.
     */
    private boolean isCollectionChanged(StickerCollection oldCollection, StickerCollection newCollection) {
        if (oldCollection.getLastServerUpdate() < newCollection.getLastServerUpdate()) {
            return true;
        }
        if (oldCollection.getLastInfoUpdate() < newCollection.getLastInfoUpdate()) {
            return true;
        }
        if (oldCollection.isSticky() != newCollection.isSticky()) {
            return true;
        }
        if (oldCollection.isDefault() != newCollection.isDefault()) {
            return true;
        }
        if (oldCollection.getNumberSticker() != newCollection.getNumberSticker()) {
            return true;
        }
        if (newCollection.getCollectionName() != null && !newCollection.getCollectionName().equals(oldCollection.getCollectionName())) {
            return true;
        }
        if (newCollection.getCollectionPreviewPath() != null && !newCollection.getCollectionPreviewPath().equals(oldCollection.getCollectionPreviewPath())) {
            return true;
        }
        if (newCollection.getCollectionIconPath() != null && !newCollection.getCollectionIconPath().equals(oldCollection.getCollectionIconPath())) {
            return true;
        }
        return oldCollection.getOrder() != newCollection.getOrder();
    }

    /**
     * Writes the collection's current fields as an update and removes no row. It then rereads
     * every collection from the database and rebuilds the visible and sticky lists.
     */
    public void deleteCollection(StickerCollection collection) {
        stickerDao.updateCollection(collection);
        this.collections = stickerDao.getAllCollections();
        updateCollectionLists();
    }

    /**
     * Inserts a new row, then rereads all collections and rebuilds the lists.
     */
    public void addCollection(StickerCollection collection) {
        stickerDao.insertCollection(collection);
        reloadCollections(collection);
    }

    /**
     * A server id already in collections takes that local id and is updated in place. An unknown
     * one is inserted, with state -1 when not downloaded, so updateCollectionLists keeps it hidden
     * until it is downloaded.
     */
    public void saveCollection(StickerCollection collection) {
        long localId = getLocalIdByServerId(collection.getServerId());
        if (localId != -1) {
            collection.setLocalId(localId);
            deleteCollection(collection);
        } else {
            if (!collection.isDownloaded()) {
                collection.setCollectionState(-1);
            }
            addCollection(collection);
        }
    }

    /**
     * Linear scan of the in-memory collections; returns -1 when the server id is absent.
     */
    private long getLocalIdByServerId(int serverId) {
        for (StickerCollection collection : collections) {
            if (collection.getServerId() == serverId) {
                return collection.getLocalId();
            }
        }
        return -1;
    }

    /**
     * Persists the sticker, appends it and rebuilds the whole index, so the new item becomes
     * visible to findSticker.
     */
    public void addSticker(StickerItem sticker) {
        stickerDao.insertSticker(sticker);
        stickers.add(sticker);
        indexStickersByCategory(stickers);
    }

    /**
     * Writes only the database row; the in-memory lists keep whatever objects they already hold.
     */
    public void updateSticker(StickerItem sticker) {
        stickerDao.updateSticker(sticker);
    }

    /**
     * Reconciles one collection's stored stickers with a freshly parsed list, using StickerItem
     * equality. Stale items leave stickers and the database. Existing items missing image or voice
     * take their paths from a new item with the same item id. Unseen items are inserted. A
     * negative id, or a null or empty list, changes nothing. A collection with no indexed stickers
     * gets the whole list inserted.
     */
    private void updateStickersForCategory(int categoryId, ArrayList<StickerItem> newStickers) {
        if (categoryId >= 0 && newStickers != null && !newStickers.isEmpty()) {
            ArrayList<StickerItem> oldStickers = stickersByCategory.get(categoryId);
            if (oldStickers != null && !oldStickers.isEmpty()) {
                HashSet<StickerItem> oldStickerSet = new HashSet<>(oldStickers);
                HashSet<StickerItem> newStickerSet = new HashSet<>(newStickers);
                oldStickerSet.removeAll(newStickerSet);
                // A fresh copy of the old list is used because oldStickerSet was already reduced
                // on the line above.
                newStickerSet.removeAll(new HashSet<>(oldStickers));

                if (!oldStickerSet.isEmpty()) {
                    ArrayList<StickerItem> stickerToRemove = new ArrayList<>(oldStickerSet);
                    stickers.removeAll(stickerToRemove);
                    stickerDao.deleteStickers(stickerToRemove);
                }
                // Read from the index before it is rebuilt, so this is still the collection's list
                // as it was before the removal.
                ArrayList<StickerItem> updateStickers = stickersByCategory.get(categoryId);
                if (updateStickers != null && !updateStickers.isEmpty()) {
                    ArrayList<StickerItem> stickerList = new ArrayList<>();
                    for (StickerItem item : updateStickers) {
                        if (!item.isImageDownloaded() || !item.isVoiceDownloaded()) {
                            matchStickerState(item, newStickers);
                            stickerList.add(item);
                        }
                    }
                    if (!stickerList.isEmpty()) {
                        stickerDao.updateStickers(stickerList);
                    }
                }
                if (!newStickerSet.isEmpty()) {
                    ArrayList<StickerItem> stickerToAdd = new ArrayList<>(newStickerSet);
                    stickerDao.insertStickers(stickerToAdd);
                    stickers.addAll(stickerToAdd);
                }
                // One rebuild after removals and additions keeps the index in step with stickers.
                indexStickersByCategory(stickers);
            } else {
                stickerDao.insertStickers(newStickers);
                stickers.addAll(newStickers);
                indexStickersByCategory(stickers);
            }
        }
    }

    /**
     * Matches by item id only; the caller passes a list from a single collection. With a non-empty
     * list, an item with no matching id is left unchanged. With an empty or null list, both
     * downloaded flags are cleared. Returns the same object.
     */
    private StickerItem matchStickerState(StickerItem item, ArrayList<StickerItem> newStickers) {
        if (newStickers != null && !newStickers.isEmpty()) {
            for (StickerItem newItem : newStickers) {
                if (newItem.getItemId() == item.getItemId()) {
                    item.setImageDownloaded(true);
                    item.setVoiceDownloaded(true);
                    item.setImagePath(newItem.getImagePath());
                    item.setVoicePath(newItem.getVoicePath());
                }
            }
        } else {
            item.setImageDownloaded(false);
            item.setVoiceDownloaded(false);
        }
        return item;
    }

    /**
     * Null when the collection has no indexed stickers or no item has this id. Needs the index
     * built by loadData.
     */
    public StickerItem findSticker(int categoryId, int id) {
        List<StickerItem> list = stickersByCategory.get(categoryId);
        if (list == null || list.isEmpty()) {
            return null;
        }

        for (StickerItem item : stickersByCategory.get(categoryId)) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    public StickerCollection getDefaultCollection() {
        return defaultCollection;
    }

    /**
     * Id -1 returns a new list of emoticons. Any other id sorts the indexed list in place and
     * returns that live list, so callers share it with the index. An unknown id returns a new
     * empty list. A missing index is rebuilt from stickers first.
     */
    public ArrayList<StickerItem> getStickersByCategory(int categoryId) {
        if (stickersByCategory == null) {
            indexStickersByCategory(stickers);
        }
        if (categoryId == -1) {
            return new ArrayList<>(Arrays.asList(EmoticonRepository.getEmoticons()));
        }
        ArrayList<StickerItem> categoryStickers = stickersByCategory.get(categoryId);
        if (categoryStickers == null || categoryStickers.isEmpty()) {
            return new ArrayList<>();
        }
        Collections.sort(categoryStickers, StorageStrategy.getStickerComparator());
        return categoryStickers;
    }

    /**
     * A hidden collection leaves the in-memory index, so its stickers are no longer offered.
     */
    public void removeCollection(int serverId) {
        // Only the map entry goes; stickers and the database keep the items, so the next index
        // rebuild brings them back.
        if (stickersByCategory != null) {
            stickersByCategory.remove(serverId);
        }
    }

    // collections not yet downloaded or waiting for an update
    public List<StickerCollection> getCollectionsToDownload() {
        List<StickerCollection> result = new ArrayList<>();
        // Reads visibleCollections, so updateCollectionLists must have run through reload or a
        // fetch, or this throws NullPointerException.
        for (StickerCollection collection : visibleCollections) {
            if (collection.isDownloaded() && !collection.isUpdateCollection()) {
                continue;
            }
            result.add(collection);
        }
        return result;
    }

    /**
     * Downloaded subset of the visible collections, in their sorted order.
     */
    public List<StickerCollection> getDownloadedCollections() {
        List<StickerCollection> downloadedCollections = new ArrayList<>();
        for (StickerCollection collection : visibleCollections) {
            if (collection.isDownloaded()) {
                downloadedCollections.add(collection);
            }
        }
        return downloadedCollections;
    }

    /**
     * Compares the int server id widened to long and skips null entries; returns null when there
     * is no match.
     */
    public StickerCollection findCollectionByServerId(long serverId) {
        if (collections != null && !collections.isEmpty()) {
            for (StickerCollection collection : collections) {
                if (collection != null && collection.getServerId() == serverId) {
                    return collection;
                }
            }
        }
        return null;
    }

    /**
     * Same scan and result as findCollectionByServerId.
     */
    public StickerCollection getCollectionByServerId(long serverId) {
        if (collections != null && !collections.isEmpty()) {
            for (StickerCollection collection : collections) {
                if (collection != null && collection.getServerId() == serverId) {
                    return collection;
                }
            }
        }
        return null;
    }

    /**
     * A non-default collection is visible in state 0, or in state -1 when downloaded; state -2 is
     * never shown. Example: state -1 and not downloaded stays hidden. Default collections are
     * never listed, and the last one met becomes defaultCollection.
     */
    private void updateCollectionLists() {
        List<StickerCollection> updatedVisibleList = new ArrayList<>();
        stickyCollections = new ArrayList<>();

        for (StickerCollection collection : collections) {
            if (collection.isDefault() == 0) {
                if (collection.getCollectionState() != -2 &&
                        (collection.getCollectionState() == 0 ||
                                (collection.getCollectionState() == -1 && collection.isDownloaded()))
                ) {
                    updatedVisibleList.add(collection);

                    if (collection.isSticky() == 1 || collection.isDownloaded()) {
                        stickyCollections.add(collection);
                    }
                }
            } else {
                defaultCollection = collection;
            }
        }

        Collections.sort(stickyCollections, StorageStrategy.getStickyComparator());
        // The sticker store's tab comes after the collections' (StickerTabsController).
        StickerCollection store = new StickerCollection();
        store.setStickerStore(true);
        // Added after sorting, so the comparator never moves the store entry from the end.
        stickyCollections.add(store);
        Collections.sort(updatedVisibleList, StorageStrategy.getCollectionComparator());
        visibleCollections = updatedVisibleList;
    }

    /**
     * Loads stored recents and deletes from the database those in excluded collections. The rest
     * are sorted by the recent comparator and at most the first 20 are kept. dynamicList is never
     * filled here, so the result is just the sorted list capped at 20. Example: 25 stored entries
     * give the first 20, and the other 5 stay in the database.
     */
    private void updateRecentStickers() {
        ArrayList<StickerItem> tempList = new ArrayList<>();
        ArrayList<StickerItem> recents = loadStickers();
        ArrayList<StickerItem> staticList = new ArrayList<>();
        ArrayList<StickerItem> dynamicList = new ArrayList<>();
        for (StickerItem sticker : recents) {
            // collections -1, 47 and 73 are not kept in recents
            if (sticker.getCollectionId() != -1 && sticker.getCollectionId() != 47 && sticker.getCollectionId() != 73) {
                staticList.add(sticker);
            } else {
                tempList.add(sticker);
            }
        }

        if (!tempList.isEmpty()) {
            stickerDao.deleteRecents(tempList);
        }

        if (staticList.isEmpty()) {
            recentStickers = dynamicList;
            return;
        }

        recentStickers = new ArrayList<>();

        Collections.sort(staticList, StorageStrategy.getRecentComparator());

        if (staticList.size() >= 20) {
            recentStickers.addAll(staticList.subList(0, 20));
        } else {
            int remaining = 20 - staticList.size();
            dynamicList.removeAll(staticList);
            if (!dynamicList.isEmpty()) {
                if (dynamicList.size() > remaining) {
                    recentStickers.addAll(dynamicList.subList(0, remaining));
                } else {
                    recentStickers.addAll(dynamicList);
                }
            }
            // The kept entries go to the front, ahead of anything added from dynamicList.
            recentStickers.addAll(0, staticList);
        }
    }

    /**
     * Returns false for the excluded collections. An existing entry, found with
     * StickerItem.equals, gets a new time: it is inserted if it has no local id (-1), otherwise
     * updated. A new entry is inserted, and when 20 are already held the last one in the sorted
     * list is deleted from the database and the list first. Example: with 20 entries a new sticker
     * evicts the last, and the size stays 20. The list is re-sorted each time, so the last element
     * is the one the comparator puts last.
     */
    public boolean addStickerToRecent(int stickerId, int stickerCollectionId) {
        if (stickerCollectionId == -1 || stickerCollectionId == 73 || stickerCollectionId == 47) {
            return false;
        }

        StickerItem recentItem = new StickerItem();
        recentItem.setCollectionId(stickerCollectionId);
        recentItem.setItemId(stickerId);
        StickerItem existingItem = findRecent(recentItem);
        if (existingItem != null) {
            if (existingItem.getLocalId() == -1) {
                existingItem.setRecentTime(TimeHelper.getCurrentTime());
                saveSticker(existingItem);
            } else {
                existingItem.setRecentTime(TimeHelper.getCurrentTime());
                stickerDao.updateRecent(existingItem);
            }
        } else {
            recentItem.setRecentTime(TimeHelper.getCurrentTime());
            saveSticker(recentItem);
            if (recentStickers.size() >= 20) {
                StickerItem lastItem = recentStickers.get(recentStickers.size() - 1);
                stickerDao.deleteRecent(lastItem);
                recentStickers.remove(lastItem);
            }
            recentStickers.add(recentItem);
        }
        Collections.sort(recentStickers, StorageStrategy.getRecentComparator());
        return true;
    }

    public ArrayList<StickerItem> getRecentStickers() {
        return recentStickers;
    }

    /**
     * Null when the list is empty or no entry is equal.
     */
    private StickerItem findRecent(StickerItem sticker) {
        if (recentStickers == null || recentStickers.isEmpty()) {
            return null;
        }

        for (StickerItem recentSticker : recentStickers) {
            if (recentSticker.equals(sticker)) {
                return recentSticker;
            }
        }
        return null;
    }

    /**
     * The local id is assigned only when the insert returns something other than -1; on -1 the
     * item keeps its previous id.
     */
    private void saveSticker(StickerItem item) {
        long localId = stickerDao.insertRecent(item);
        if (localId != -1) {
            item.setLocalId(localId);
        }
    }

    private ArrayList<StickerItem> loadStickers() {
        return stickerDao.getRecentStickers();
    }

    /**
     * A forced call writes a preference flag. Later unforced calls read it and act as forced while
     * it is true; nothing in this class sets it back to false.
     */
    public void fetchCollections(boolean isForceGetAll) {
        if (isForceGetAll) {
            preferences
                    .edit()
                    .putBoolean(
                            "PREF_FORCE_GET_STICKER_NOT_DONE",
                            true).apply();
        } else {
            isForceGetAll = preferences.getBoolean(
                    "PREF_FORCE_GET_STICKER_NOT_DONE",
                    false);
        }

        // Skips the request when the stored last-fetch time is today and the call is not forced.
        if (TimeHelper.isToday(lastGetListTime) && !isForceGetAll) return;

        AccountManager2 accountManager = app.getAccountManager();
        // Quietly does nothing without a valid account or a network connection.
        if (!accountManager.isValidAccount() || !NetworkUtils.isConnected(app)) return;
        UserInfo2 userInfo = accountManager.getCurrentAccount();
        String msisdn = SecurityHelper.encode(userInfo.getMsisdn());
        long timeStamp = TimeHelper.getCurrentTime();
        // The same timestamp goes into the signed string (msisdn + token + timestamp, keyed with
        // the user token) and into the URL.
        String token = SecurityHelper.encode(SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken() + timeStamp, userInfo.getToken()));
        String rawUrl = DomainConfig.getInstance(app)
                .getFileUrl(BookUrlKeys.GET_ALL_STICKER);
        // Arguments fill the URL template's placeholders in this order: msisdn, timestamp, token,
        // region code.
        String url = String.format(rawUrl,
                msisdn, timeStamp + "", token, userInfo.getRegionCode());
        // Logs the template, not the filled URL carrying the encoded msisdn and token.
        Logger.info(TAG, "url: " + rawUrl);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            Logger.info(TAG, "onResponse: " + result);
                            // Only JsonSyntaxException is caught here; any other exception from
                            // parsing or merging propagates out of the callback.
                            parseCollectionResponse(result);
                        } catch (JsonSyntaxException e) {
                            Logger.error(TAG, "JsonSyntaxException", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "Error:", error);
            }
        }
        );
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    /**
     * Acts only on a non-null reply with code 200. The order matters: merge, apply store states,
     * then rebuild the lists from the updated collections. The raw text is parsed again with
     * org.json to save the new ids. If the reply has no storeInfo object, that step fails and is
     * logged, and newCollectionIds keeps its previous value.
     */
    private void parseCollectionResponse(String result) throws JsonSyntaxException {
        StickerCollectionResponse response = new Gson().fromJson(result, StickerCollectionResponse.class);
        if (response != null && 200 == response.getCode()) {
            List<StickerCollection> serverList = response.getStickerCollection();
            mergeCollections(this.collections, serverList);
            applyStoreInfo(response.getStoreInfo());
            updateCollectionLists();
            try {
                JSONObject jsonObject = new JSONObject(result);
                saveNewCollections(jsonObject);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    /**
     * Removal wins over hiding: an id in both lists gets -2. Every collection in neither list
     * returns to state 0. Only collections whose state actually changes go into the batch, which
     * is written even when empty.
     */
    private void applyStoreInfo(StoreInfo storeInfo) {
        if (storeInfo == null) {
            return;
        }
        if (collections == null || collections.isEmpty()) {
            return;
        }

        List<Integer> hiddenCollections = storeInfo.getHiddenCollections();

        List<Integer> removedCollections = storeInfo.getRemovedCollections();
        ArrayList<StickerCollection> stateChangeList = new ArrayList<>();

        for (StickerCollection collection : collections) {
            if (collection == null) continue;

            if (removedCollections != null && removedCollections.contains(collection.getServerId())) {
                if (collection.getCollectionState() != -2) {
                    collection.setCollectionState(-2);
                    stateChangeList.add(collection);
                }
            } else if (hiddenCollections != null && hiddenCollections.contains(collection.getServerId())) {
                if (collection.getCollectionState() != -1) {
                    collection.setCollectionState(-1);
                    stateChangeList.add(collection);
                }
            } else {
                if (collection.getCollectionState() != 0) {
                    collection.setCollectionState(0);
                    stateChangeList.add(collection);
                }
            }
        }

        stickerDao.updateCollections(stateChangeList);
    }

    /**
     * Sticky and default collections stay in the index, while others are dropped from it through
     * the application's sticker manager. The collection is then marked not downloaded with its
     * sticky stamp cleared and flagged as new, written, and the lists are rebuilt.
     */
    public void hideCollection(StickerCollection collection) {
        if (collection.isSticky() != 1 && collection.isDefault() != 1) {
            app.getStickerManager().removeCollection(collection.getServerId());
        }
        collection.setDownloaded(false);
        collection.setLastSticky(0);
        collection.setIsNew(true);
        deleteCollection(collection);
    }

    public List<StickerCollection> getStickyCollections() {
        return stickyCollections;
    }

    /**
     * Rereads all collections and rebuilds the visible and sticky lists; the sticker index is left
     * as it is.
     */
    public void reloadCollections(StickerCollection newCollection) {
        this.collections = stickerDao.getAllCollections();
        updateCollectionLists();
    }

    /**
     * Reads ROOT_PATH/.Sticker/<id>/info.json through a read-only memory map, decoded with the
     * platform default charset. Only the first entry of "stickerCollection" is used. Its
     * "stickers" become items marked fully downloaded and are reconciled with
     * updateStickersForCategory. A missing file returns quietly, and any other failure is logged,
     * leaving the index unchanged.
     */
    public void loadCollectionFromFile(int collectionId) {
        try {
            String path = StoragePaths.ROOT_PATH + "/.Sticker/" + collectionId + "/";
            File infoFile = new File(path, "info.json");
            if (!infoFile.exists()) return;
            String content = null;
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(infoFile);
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
                        fc.size());
                content = Charset.defaultCharset().decode(bb).toString();
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
            } finally {
                // Closing happens in finally; a failure while closing goes to the outer catch.
                if (stream != null) stream.close();
            }
            Logger.info(TAG, "get file content: " + content);
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("stickerCollection")) { // thong tin bo sticker
                JSONArray arrayCollection = jsonObject.getJSONArray("stickerCollection");
                if (arrayCollection != null && arrayCollection.length() > 0) {
                    JSONObject jsonSticker = arrayCollection.getJSONObject(0);
                    StickerCollection collection = new StickerCollection();
                    collection.setDataFromJsonObject(jsonSticker);
                    ArrayList<StickerItem> stickerList = new ArrayList<>();
                    JSONArray stickers = jsonSticker
                            .getJSONArray("stickers");
                    if (stickers != null && stickers.length() > 0) {
                        int stickerNumber = stickers.length();
                        for (int j = 0; j < stickerNumber; j++) {
                            JSONObject childSticker = stickers.getJSONObject(j);
                            StickerItem sticker = new StickerItem();
                            // Each item is built from its JSON object together with this
                            // collection id and folder path.
                            sticker.setDataFromJson(childSticker, collectionId, path);
                            sticker.setImageDownloaded(true);
                            sticker.setVoiceDownloaded(true);
                            stickerList.add(sticker);
                        }
                    }
                    this.updateStickersForCategory(collectionId, stickerList);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }

    }

    /**
     * Returns null for an empty string or an empty array, otherwise one item per object in order.
     * Malformed JSON throws JSONException to the caller.
     */
    public ArrayList<StickerItem> parseStickers(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONArray array = new JSONArray(json);
        ArrayList<StickerItem> stickerList = new ArrayList<>();
        if (array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                StickerItem sticker = new StickerItem();
                sticker.setDataFromJsonObject(jsonObject);
                stickerList.add(sticker);
            }
            return stickerList;
        }
        return null;
    }

    /**
     * Reloads the ids from preferences on every call, then drops each id whose local collection is
     * no longer flagged new. The result is the field itself, so the removals also change
     * newCollectionIds until the next reload. Example: stored [4,9] with collection 4 not new
     * returns [9].
     */
    public ArrayList<Integer> getNewCollectionIds() {
        loadNewCollectionIds();
        ArrayList<Integer> result = (ArrayList<Integer>) newCollectionIds;

        for (StickerCollection collection : collections) {
            if (isNewCollection(collection.getServerId()) && !collection.isNew()) {
                // indexOf returns an int, so remove(int) removes by position, taking out only the
                // first occurrence of a duplicated id.
                result.remove(result.indexOf(collection.getServerId()));
            }
        }

        return result;
    }

    /**
     * Linear scan; each Integer is unboxed before comparing.
     */
    private boolean isNewCollection(int id) {
        for (Integer value : newCollectionIds) {
            if (value == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when offline. The task uses defaultCollection as it is at call time and reports
     * to this object. Tasks run on the thread pool, so repeated calls can overlap.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void downloadDefaultSticker() {
        if (!NetworkUtils.isConnected(app)) {
            return;
        }
        new StickerDownloadTask(app, defaultCollection, false, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the in-memory ids and stores the raw array text, or "[]" when the array is missing
     * or empty. optInt gives 0 for an entry that is not a number.
     */
    private void saveNewCollections(JSONObject jsonObject) throws Exception {
        JSONObject storeInfo = jsonObject.optJSONObject("storeInfo");
        JSONArray newCollectionsArray = storeInfo.optJSONArray("newCollections");
        newCollectionIds = new ArrayList<>();
        if (newCollectionsArray == null || newCollectionsArray.length() == 0) {
            preferences.edit().putString("new_stickers_from_server_v2", "[]").apply();
        } else {
            preferences.edit().putString("new_stickers_from_server_v2", newCollectionsArray.toString()).apply();
            int numberOfItem = newCollectionsArray.length();
            for (int i = 0; i < numberOfItem; i++) {
                newCollectionIds.add(newCollectionsArray.optInt(i));
            }
        }

    }

    /**
     * The list is replaced only after the stored text parses. On failure the error is logged and
     * the previous list stays.
     */
    private void loadNewCollectionIds() {
        String result = preferences.getString("new_stickers_from_server_v2", "[]");
        try {
            JSONArray array = new JSONArray(result);
            int numberOfItem = array.length();
            newCollectionIds = new ArrayList<>();
            for (int i = 0; i < numberOfItem; i++) {
                newCollectionIds.add(array.optInt(i));
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }
    }

    /**
     * Success is ignored. Each failure increments the counter and retries while it is below 3, so
     * the third failure stops further retries.
     */
    @Override
    public void onDownloadResult(Boolean isSuccess, StickerCollection listData) {
        if (!isSuccess) {
            retryCount++;
            if (retryCount < 3)
                downloadDefaultSticker();
        }
    }

    /**
     * A non-empty set is replaced with an empty one and the call returns 3; otherwise it returns
     * -1.
     */
    public int takePendingStatus() {
        if (pendingDownloads != null && !pendingDownloads.isEmpty()) {
            pendingDownloads = new HashSet<>();
            return 3;
        }
        return -1;
    }

    /**
     * Creates the set on first use; adding an id twice has no effect.
     */
    public void addPendingDownload(int id) {
        if (pendingDownloads == null) pendingDownloads = new HashSet<>();
        pendingDownloads.add(id);
    }

    /**
     * Removing an id that is absent does nothing.
     */
    public void removePendingDownload(int id) {
        if (pendingDownloads != null && !pendingDownloads.isEmpty()) {
            pendingDownloads.remove(id);
        }
    }

    /**
     * Only logs; there is no state to prepare.
     */
    @Override
    public void onDownloadStart(StickerCollection listData) {
        Logger.debug(TAG, "download default sticker onPreExecute");
    }

    /**
     * Only logs; the percentage is not used.
     */
    @Override
    public void onDownloadProgress(int percentage) {
        Logger.debug(TAG, "download default sticker onProgressUpdate");
    }

    /**
     * Built only from ROOT_PATH/.Gif and the file name taken from the url.
     */
    public String getGifPath(String url, String basePath) {
        String fileName = FileUtils.getFileName(url); /* Lay ten file ve de luu trong thu muc .Gif*/
        return StoragePaths.ROOT_PATH + "/.Gif/" + fileName;
    }

    /**
     * Starts a download only for file status 5 or 2. Setting status 6 first means a second call
     * for the same message object does not start another task.
     */
    public void startDownload(ChatMessage message) {
        if (message.getFileStatus() == 5 || message.getFileStatus() == 2) {
            message.setFileStatus(6);
            new MessageDownloadTask(app, message)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetches one sticker missing from the store (its image and voice) and keeps it, so its rows
     * can show the local file. A sticker already being fetched is not fetched twice.
     */
    public void startDownload(final StickerItem item) {
        if (item == null) return;
        // Example: collection 12, item 7 gives 1200007. Keys stay distinct while item ids are
        // below 100000.
        final int key = item.getCollectionId() * 100000 + item.getItemId();
        // add returns false when the key is already present, so a duplicate request returns here;
        // the lock guards the set because the task clears it from its callback.
        synchronized (pendingStickers) {
            if (!pendingStickers.add(key)) return;
        }
        new DownloadStickerTask(app, item) {
            @Override
            protected void onPostExecute(StickerItem result) {
                super.onPostExecute(result);
                // The key is released before the null check, so a failed fetch can be requested
                // again.
                synchronized (pendingStickers) {
                    pendingStickers.remove(key);
                }
                if (result == null) return;
                // A sticker already in the index only has its database row updated; otherwise it
                // is added to the list, the database and the index.
                if (findSticker(result.getCollectionId(), result.getItemId()) == null) {
                    addSticker(result);
                } else {
                    updateSticker(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
