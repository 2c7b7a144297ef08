/*
 * Holds the in-memory state of a social feed and the work around it: the main feed list, feeds
 * from presence messages, posted feeds, notifications, discoveries and a URL-keyed feed cache.
 * Presence feeds wait in presenceFeeds until getMergedFeeds folds them into feeds, removing
 * duplicate row ids and then duplicate URLs; mergeFeedLists folds postFeeds in by set difference.
 * Feed and notification lists are stored as JSON in SharedPreferences and read back by the load
 * methods. Like actions are buffered per item key and sent together once no new action has arrived
 * for actionDelay milliseconds. Tag display names come from the account, the phone book, the tag
 * itself or the phone number.
 */
package app.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.onmedia.ContentDiscovery;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.NotificationModel;
import com.jalrolix.mocha.database.model.onmedia.ObjectLikeTmp;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.StringHashHelper.HashAlgorithm;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.restful.WSOnMedia;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import org.jivesoftware.smack.x.v;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class FeedManager {
    /**
     * Milliseconds the like timer waits after the latest like action before sending; also used as
     * its tick interval, so onTick does no work.
     */
    private static int actionDelay = 3000;
    private static final String tag = "t";
    /**
     * Main feed list; loadFeedsCache and onPresenceMessage can replace the object, so a reference
     * taken earlier may no longer be the current list.
     */
    private ArrayList<FeedModelOnMedia> feeds = new ArrayList<>();
    /**
     * Feeds received from presence messages, newest batch first, held until getMergedFeeds folds
     * them into feeds.
     */
    private ArrayList<FeedModelOnMedia> presenceFeeds = new ArrayList<>();
    private ArrayList<FeedModelOnMedia> postFeeds = new ArrayList<>();
    /**
     * Keyed by the raw, not normalized, feed URL; lookups must pass the same string.
     */
    private HashMap<String, FeedModelOnMedia> feedByUrl = new HashMap<>();
    private FeedModelOnMedia currentFeed;
    private FeedModelOnMedia selectedFeed;
    private ArrayList<NotificationModel> notifications = new ArrayList<>();
    private ArrayList<FeedModelOnMedia> otherFeeds = new ArrayList<>();
    private int position = 0;
    private ApplicationController app;
    /**
     * Pending like actions keyed by item key; a newer action for the same key replaces the older
     * one before sending.
     */
    private HashMap<String, ObjectLikeTmp> likeTemp = new HashMap<>();
    private ArrayList<ContentDiscovery> contentDiscoveries = new ArrayList<>();
    /**
     * Groups contentDiscoveries by video type; filled only by buildDiscoveryMap.
     */
    private HashMap<String, ArrayList<ContentDiscovery>> discoveryByType = new HashMap<>();
    private String myMsisdn;
    private SharedPreferences prefs;
    /**
     * Cached copy of the value stored under delta_time; 0 means not read yet.
     */
    private long deltaTime = 0;
    private WSOnMedia wsOnMedia;
    /**
     * True while likeTimer is counting down, so addLikeAction knows to cancel and restart it.
     */
    private boolean likePending;
    private CountDownTimer likeTimer;
    private PositionListener positionListener;
    private PhoneBook contactManager;

    public FeedManager(ApplicationController app) {
        this.app = app;
        contactManager = app.getPhoneBook();
        UserInfo2 myInfo = app.getAccountManager().getCurrentUser();
        // myMsisdn stays null when no user is signed in, and then no tag takes the own-account
        // branch of fillTagName.
        if (myInfo != null) {
            myMsisdn = myInfo.getMsisdn();
        }
        prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        wsOnMedia = new WSOnMedia(app);
        createLikeTimer();
    }

    private void removeDuplicateRows(ArrayList<FeedModelOnMedia> listCheckDuplicate) {
        ArrayList<FeedModelOnMedia> uniqueList = new ArrayList<>();
        Map<String, FeedModelOnMedia> foundedItems = new HashMap<>();
        // Keeps the first item for each base64 row id, e.g. [A, B, A'] with A and A' sharing an id
        // becomes [A, B]; the result is then sorted by the items' natural order and written back
        // into the same list object.
        for (FeedModelOnMedia item : listCheckDuplicate) {
            if (!foundedItems.containsKey(item.getBase64RowId())) {
                uniqueList.add(item);
                foundedItems.put(item.getBase64RowId(), item);
            }
        }
        Collections.sort(uniqueList);
        listCheckDuplicate.clear();
        listCheckDuplicate.addAll(uniqueList);
    }

    /**
     * Filter duplicate feeds by URL from the given list, skipping deleted and unliked ones
     *
     * @param listToFilter the list to filter
     * @return filtered list with no duplicate feeds
     */
    private ArrayList<FeedModelOnMedia> filterDuplicateUrls(ArrayList<FeedModelOnMedia> listToFilter) {
        ArrayList<FeedModelOnMedia> uniqueList = new ArrayList<>();
        Map<String, FeedModelOnMedia> foundedItems = new HashMap<>();
        for (FeedModelOnMedia item : listToFilter) {
            String normalizedUrl = TextHelper.normalizeUrl(item.getFeedContent().getUrl());
            // Deleted and unliked items are dropped without claiming their URL, so for [X deleted,
            // Y] with the same normalized URL, Y is still kept. Each item needs non-null feed
            // content, since its URL is read unconditionally.
            if (!foundedItems.containsKey(normalizedUrl) &&
                    item.getActionType() != FeedModelOnMedia.ActionLogApp.DELETE &&
                    item.getActionType() != FeedModelOnMedia.ActionLogApp.UNLIKE) {
                uniqueList.add(item);
                foundedItems.put(normalizedUrl, item);
            }
        }
        return uniqueList;
    }

    private boolean isOnlyMyFeed() {
        // Returns true when every presence feed carries the own msisdn, including when
        // presenceFeeds is empty.
        boolean isOnlyMyFeed = true;
        for (FeedModelOnMedia item : presenceFeeds) {
            if (!TextUtils.equals(item.getUserInfo().getMsisdn(), myMsisdn)) {
                isOnlyMyFeed = false;
            }
        }

        return isOnlyMyFeed;
    }

    private void createLikeTimer() {
        // A single countdown of actionDelay; onFinish clears likePending before flushing, so an
        // action added after the flush starts a fresh countdown.
        likeTimer = new CountDownTimer(actionDelay, actionDelay) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                Logger.d(tag, "onfinish, sendactionlike");
                likePending = false;
                sendPendingLikes();
            }
        };
    }

    private void sendPendingLikes() {
        // A null map is replaced with an empty one and nothing is sent.
        if (likeTemp == null) {
            likeTemp = new HashMap<>();
            return;
        }
        // Each pending entry becomes one request; the map is cleared only after all have been
        // queued.
        for (Map.Entry<String, ObjectLikeTmp> item : likeTemp.entrySet()) {
            String itemKey = item.getKey();
            ObjectLikeTmp objectLikeTmp = item.getValue();
            sendLikeAction(itemKey, objectLikeTmp.getRowId(), objectLikeTmp.getActionLogApp(), objectLikeTmp.getFeedContent());
        }
        likeTemp.clear();
    }

    public void clearPresenceFeeds() {
        presenceFeeds.clear();
    }

    public void setFeeds(ArrayList<FeedModelOnMedia> feeds) {
        this.feeds.clear();
        // Copies the elements into the existing list, so holders of the old reference see the new
        // contents and later changes to the argument do not reach feeds.
        this.feeds.addAll(feeds);
    }

    public void setCurrentFeed(FeedModelOnMedia currentFeed) {
        this.currentFeed = currentFeed;
    }

    public void setNotifications(ArrayList<NotificationModel> notifications) {
        // Stores the given list itself, not a copy.
        this.notifications = notifications;
    }

    public ArrayList<FeedModelOnMedia> getFeeds() {
        return feeds;
    }

    public ArrayList<FeedModelOnMedia> getMergedFeeds() {
        // mergedFeeds is the same object as feeds, so presence feeds are inserted into feeds
        // itself and deduplicated and sorted in place; only the URL filtering builds a new list.
        // Example: feeds [A, B] with presence [C] make feeds a sorted [C, A, B], and a fresh list
        // without URL duplicates or deleted or unliked items is returned.
        ArrayList<FeedModelOnMedia> mergedFeeds = feeds;
        mergedFeeds.addAll(0, presenceFeeds);
        removeDuplicateRows(mergedFeeds);
        return filterDuplicateUrls(mergedFeeds);
    }

    public ArrayList<FeedModelOnMedia> loadFeedsCache() {
        try {
            String json = prefs.getString("feeds_data", "");
            Logger.d(tag, "Cache: " + json);
            ArrayList<FeedModelOnMedia> cachedFeeds = new Gson().fromJson(json, new TypeToken<List<FeedModelOnMedia>>() {
            }.getType());
            // When nothing is stored, parsing fails, or the stored list is empty, feeds is left as
            // is and a new empty list is returned instead.
            if (cachedFeeds != null && !cachedFeeds.isEmpty()) {
                feeds = cachedFeeds;
                return feeds;
            }
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
        return new ArrayList<>();
    }

    public ArrayList<FeedModelOnMedia> getOtherFeeds() {
        return otherFeeds;
    }

    public ArrayList<NotificationModel> getNotifications() {
        return notifications;
    }

    public ArrayList<NotificationModel> loadNotificationsCache() {
        try {
            String json = prefs.getString("notify_data", "");
            Logger.d(tag, "Cache: " + json);
            ArrayList<NotificationModel> cached = new Gson().fromJson(json, new TypeToken<List<NotificationModel>>() {
            }.getType());
            // Same rules as loadFeedsCache: notifications is replaced only by a non-empty cached
            // list.
            if (cached != null && !cached.isEmpty()) {
                notifications = cached;
                return notifications;
            }
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
        return new ArrayList<>();
    }

    public ArrayList<FeedModelOnMedia> getPostFeeds() {
        return postFeeds;
    }

    public int getPosition() {
        return position;
    }

    public static ArrayList<TagMocha> toTagMochas(ArrayList<Contact> contactTags) {
        ArrayList<TagMocha> listTag = new ArrayList<>();
        if (contactTags != null && !contactTags.isEmpty()) {
            for (Contact tag : contactTags) {
                String nickName = tag.getNickName();
                // A contact with no nickname falls back to a name built from its msisdn; it is
                // skipped when that name or the msisdn is still empty. The tag name is the
                // nickname prefixed with @, which replaceTagNames later matches literally.
                if (TextUtils.isEmpty(nickName)) {
                    nickName = ListUtils.getNameFromMsisdn(tag.getMsisdn());
                }
                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(tag.getMsisdn())) {
                    TagMocha item = new TagMocha("@" + nickName, nickName, tag.getMsisdn());
                    item.setContactName(tag.getContactName());
                    listTag.add(item);
                }
            }
        }
        return listTag;
    }

    public FeedModelOnMedia findFeedByRowId(String rowId) {
        // Searches feeds only, not presence, posted or other feeds.
        if (TextUtils.isEmpty(rowId)) {
            return null;
        }
        for (FeedModelOnMedia item : feeds) {
            if (rowId.equals(item.getBase64RowId())) {
                return item;
            }
        }

        return null;
    }

    public void setOtherFeeds(ArrayList<FeedModelOnMedia> otherFeeds) {
        this.otherFeeds = otherFeeds;
    }

    public FeedModelOnMedia getCurrentFeed() {
        return this.currentFeed;
    }

    public void onFeedsLoaded(boolean isLoadingMore) {
    }

    public void onPresenceMessage(v presence) {
        // Only available presences carry feeds; other presence types are ignored.
        if (presence.getType() == v.Type.available) {
            String feedString = presence.K();
            Logger.d(tag, "feedString: " + feedString);
            RestAllFeedsModel res;
            // A malformed JSON payload is logged and dropped without changing any list.
            try {
                res = new Gson().fromJson(feedString, RestAllFeedsModel.class);
            } catch (JsonParseException e) {
                Logger.e(tag, "Exception", e);
                return;
            }
            if (res != null && res.getData() != null) {
                Logger.d(tag, "feed presence size: " + res.getData().size());
                // The batch goes to the front of presenceFeeds, keeping the newest batch first.
                presenceFeeds.addAll(0, res.getData());
                Logger.d(tag, "listFeedPresence after add: " + presenceFeeds.size());
                // When every pending presence feed is the user's own, they are merged into feeds
                // at once and the update is flagged; otherwise they stay pending and listeners are
                // told nothing was merged.
                if (isOnlyMyFeed()) {
                    Logger.d(tag, "hasOnlyMyFeed notify nowwww");
                    feeds = getMergedFeeds();
                    clearPresenceFeeds();
                    notifyFeedUpdate(true, false);
                } else {
                    Logger.d(tag, "wtf");
                    notifyFeedUpdate(false, false);
                }
            }
        }
    }

    /**
     * Find a feed by URL
     *
     * @param url the feed link.
     * @return the feed exists in list.
     */
    public FeedModelOnMedia findFeedByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Both sides are normalized, so URLs that differ only in what normalizeUrl removes still
        // match; items without feed content are skipped.
        String normalizedUrl = TextHelper.normalizeUrl(url);
        for (FeedModelOnMedia item : feeds) {
            FeedContent feedContent = item.getFeedContent();
            if (feedContent != null && TextHelper.normalizeUrl(feedContent.getUrl()).equals(normalizedUrl)) {
                return item;
            }
        }

        return null;
    }

    public FeedModelOnMedia findOtherFeedByUrl(String itemIdOMP) {
        if (TextUtils.isEmpty(itemIdOMP)) {
            return null;
        }

        for (FeedModelOnMedia item : otherFeeds) {
            // Unlike findFeedByUrl, this compares the raw URL exactly, without normalizing.
            if (item.getFeedContent() != null && item.getFeedContent().getUrl().equals(itemIdOMP)) {
                return item;
            }
        }

        return null;
    }

    public void setSelectedFeed(FeedModelOnMedia selectedFeed) {
        this.selectedFeed = selectedFeed;
    }

    public void resetNotifyCount(String cpsId) {
        wsOnMedia.resetNotify(cpsId, "onmedia", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.d(tag, "reset notify ok");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.d(tag, "reset notify onErrorResponse");
            }
        });
    }

    private void sendLikeAction(String urlItem, String rowId, final FeedModelOnMedia.ActionLogApp actionLogApp, FeedContent feedContent) {
        Logger.d(tag, "actionLikeFeed: " + urlItem + " action: " + actionLogApp);
        // Results are only logged; a failed request is neither retried nor reported, and the
        // action is already gone from likeTemp.
        wsOnMedia.logAppV6(urlItem, "", feedContent, actionLogApp, "", rowId, "", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.d(tag, "action " + actionLogApp.toString() + " response: " + s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

    }

    public static String tagsToJson(ArrayList<TagMocha> listTag) {
        String jsonTag = "";
        try {
            // An empty list gives an empty string; otherwise the result is an object with a single
            // tags array, as in {"tags":[...]}. A null list throws inside the try, and the empty
            // string is returned.
            if (!listTag.isEmpty()) {
                JsonElement gson = new GsonBuilder().create().toJsonTree(listTag).getAsJsonArray();
                Logger.d(tag, "jsonarray: " + gson.toString());
                JsonObject jsonObject = new JsonObject();
                jsonObject.add("tags", gson);
                Logger.d(tag, "jsonobject: " + jsonObject.toString());
                jsonTag = jsonObject.toString();
            }
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
        return jsonTag;
    }

    public long getDeltaTime() {
        // A stored or set value of 0 cannot be told apart from not loaded, so it is read from
        // preferences again on each call.
        if (deltaTime == 0) {
            deltaTime = prefs.getLong("delta_time", 0);
        }
        return deltaTime;
    }

    public ArrayList<FeedModelOnMedia> fillTagNames(ArrayList<FeedModelOnMedia> listFeed) {
        if (listFeed != null && !listFeed.isEmpty()) {
            // Resolves names in place for both each feed's own tags and the tags inside its
            // content, returning the same list.
            for (FeedModelOnMedia feed : listFeed) {
                ArrayList<TagMocha> listTag = feed.getListTag();
                if (listTag != null && !listTag.isEmpty()) {
                    for (TagMocha tag : listTag) {
                        fillTagName(tag);
                    }
                }
                if (feed.getFeedContent() != null && feed.getFeedContent().getContentListTag() != null &&
                        !feed.getFeedContent().getContentListTag().isEmpty()) {
                    ArrayList<TagMocha> listTagContent = feed.getFeedContent().getContentListTag();
                    for (TagMocha tagCont : listTagContent) {
                        fillTagName(tagCont);
                    }
                }
            }
        }
        return listFeed;
    }

    public FeedModelOnMedia fillTagNamesOfFeed(FeedModelOnMedia feed) {
        // Same resolution as fillTagNames for one feed, which must not be null.
        ArrayList<TagMocha> listTag = feed.getListTag();
        if (listTag != null && !listTag.isEmpty()) {
            for (TagMocha tag : listTag) {
                fillTagName(tag);
            }
        }
        if (feed.getFeedContent() != null && feed.getFeedContent().getContentListTag() != null &&
                !feed.getFeedContent().getContentListTag().isEmpty()) {
            ArrayList<TagMocha> listTagContent = feed.getFeedContent().getContentListTag();
            for (TagMocha tagCont : listTagContent) {
                fillTagName(tagCont);
            }
        }
        return feed;
    }


    public FeedModelOnMedia getSelectedFeed() {
        return selectedFeed;
    }

    public ArrayList<ContentDiscovery> getDiscoveries() {
        return contentDiscoveries;
    }

    public String generateSocialId() {
        String name = app.getAccountManager().getMsisdn();
        // The hash input includes the current time in milliseconds, so calls in different
        // milliseconds give different ids for the same account.
        return HashAlgorithm.hash("social_" + name + "_" + System.currentTimeMillis());
    }

    /**
     * True when the feed was posted by the signed-in user.
     */
    public boolean isFeedOfMine(FeedModelOnMedia feed) {
        if (feed == null || feed.getUserInfo() == null) {
            return false;
        }
        // The account's jid number is read at each call, unlike myMsisdn, which is captured once
        // in the constructor.
        String myNumber = app.getAccountManager().getJidNumber();
        return !TextUtils.isEmpty(myNumber) && myNumber.equals(feed.getUserInfo().getMsisdn());
    }

    /**
     * A feed offers "copy" when it carries a status text.
     */
    public boolean canCopy(FeedModelOnMedia feed) {
        return feed != null && feed.getFeedContent() != null
                && !TextUtils.isEmpty(feed.getFeedContent().getContentStatus());
    }

    public boolean isSupportedFeed(FeedModelOnMedia feed) {
        if (feed == null) {
            return false;
        }
        FeedContent feedContent = feed.getFeedContent();
        if (feedContent == null) {
            return false;
        }
        String type = feedContent.getItemType();
        String subType = feedContent.getItemSubType();

        // A social feed counts only with subtype social_link; audio content recognized by
        // FeedContentUtils counts whatever its type string.
        return FeedContentUtils.isAudioContent(feedContent)
                || "news".equals(type)
                || "video".equals(type)
                || "audio".equals(type)
                || "image".equals(type)
                || ("social".equals(type)
                && "social_link".equals(subType));
    }

    public void notifyFeedUpdate(boolean hasFeedUpdated, boolean isUpdateFeedsFromDetailV6) {
        ListenerManager.getInstance().notifyFeedOnMediaChanged(hasFeedUpdated, isUpdateFeedsFromDetailV6);
    }

    public void setPosition(int position) {
        this.position = position;
        // The listener is called synchronously on the caller's thread, even when the position is
        // unchanged.
        if (positionListener != null) {
            positionListener.onPositionChanged(position);
        }
    }

    public synchronized void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void saveFeedsCache() {
        try {
            // A NoSuchMethodError from the save is swallowed, leaving the previous cache in place.
            prefs.edit().putString("feeds_data", new Gson().toJson(feeds)).apply();
        } catch (NoSuchMethodError ignored) {

        }
    }

    public void saveNotificationsCache() {
        prefs.edit().putString("notify_data", new Gson().toJson(notifications)).apply();
    }

    public interface PositionListener {
        void onPositionChanged(int position);
    }

    public void addLikeAction(String itemKh, String rowId, FeedModelOnMedia.ActionLogApp actionLogApp, FeedContent feedContent) {
        Logger.d(tag, "addUrlActionLike: " + itemKh + " action: " + actionLogApp);
        // Empty item keys are ignored and start no timer.
        if (TextUtils.isEmpty(itemKh)) {
            return;
        }
        if (likeTemp == null)
            likeTemp = new HashMap<>();
        // Removing and then putting replaces any earlier pending action for this item. Example:
        // like then unlike on the same item within actionDelay sends only the unlike.
        likeTemp.remove(itemKh);
        likeTemp.put(itemKh, new ObjectLikeTmp(rowId, actionLogApp, feedContent));
        if (likeTimer == null) {
            createLikeTimer();
        }
        // Restarting the countdown on every call delays sending until actionDelay milliseconds
        // after the latest action, so a burst of actions across items is sent in one flush.
        if (likePending) {
            likeTimer.cancel();
        }
        likePending = true;
        likeTimer.start();
    }

    public void setDeltaTime(long deltaTime) {
        this.deltaTime = deltaTime;
        // Updates memory and preferences together; apply writes asynchronously.
        prefs.edit().putLong("delta_time", deltaTime).apply();
    }

    public ArrayList<FeedAction> fillTagNamesOfActions(ArrayList<FeedAction> listLike) {
        if (listLike != null && !listLike.isEmpty()) {
            // Same name resolution as fillTagName, applied to each action's tags; tags without an
            // msisdn are skipped and keep their current contact name.
            for (FeedAction item : listLike) {
                ArrayList<TagMocha> listTag = item.getListTag();
                if (listTag != null && !listTag.isEmpty()) {
                    for (TagMocha tag : listTag) {
                        String msisdn = tag.getMsisdn();
                        if (TextUtils.isEmpty(msisdn))
                            continue;
                        if (msisdn.equals(myMsisdn)) {
                            //la ban
                            tag.setContactName(app.getAccountManager().getAccountName());
                        } else {
                            //tim trong danh ba
                            Contact contact = contactManager.getContactByMsisdn(msisdn);
                            if (contact != null) {
                                tag.setContactName(contact.getContactName());
                            } else {
                                //ko tim thay trong danh ba
                                if (!TextUtils.isEmpty(tag.getName())) {
                                    //lay ten tren tag
                                    tag.setContactName(tag.getName());
                                } else {
                                    //ko lay dc ten tren tag dung sdt thay vao.
                                    if (!TextUtils.isEmpty(tag.getMsisdn())) {
                                        tag.setContactName(ListUtils.getNameFromMsisdn(tag.getMsisdn()));
                                    } else {
                                        tag.setContactName("***");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return listLike;
    }

    private void fillTagName(TagMocha tag) {
        // Name precedence: the account name for the own msisdn, then the phone book contact name,
        // then the name carried by the tag, then a name built from the msisdn. Tags with an empty
        // msisdn are left unchanged.
        String msisdn = tag.getMsisdn();
        if (!TextUtils.isEmpty(msisdn)) {
            if (msisdn.equals(myMsisdn)) {
                //la ban
                tag.setContactName(app.getAccountManager().getAccountName());
            } else {
                //tim trong danh ba
                Contact contact = contactManager.getContactByMsisdn(msisdn);
                if (contact != null) {
                    tag.setContactName(contact.getContactName());
                } else {
                    //ko tim thay trong danh ba
                    if (!TextUtils.isEmpty(tag.getName())) {
                        //lay ten tren tag
                        tag.setContactName(tag.getName());
                    } else {
                        //ko lay dc ten tren tag dung sdt thay vao.
                        if (!TextUtils.isEmpty(tag.getMsisdn())) {
                            tag.setContactName(ListUtils.getNameFromMsisdn(tag.getMsisdn()));
                        } else {
                            tag.setContactName("***");
                        }
                    }
                }
            }
        }
    }

    public static String replaceTagNames(String content, ArrayList<TagMocha> listTagContent) {
        if (TextUtils.isEmpty(content) || (listTagContent == null || listTagContent.isEmpty())) {
            return content;
        }
        // Each tag replaces only the first occurrence of its tag name, in list order, and
        // Pattern.quote makes the tag name match literally. Example: "hi @alpha and @alpha" with
        // one tag @alpha named Alpha becomes "hi Alpha and @alpha".
        for (TagMocha tag : listTagContent) {
            content = content.replaceFirst(Pattern.quote(tag.getTagName()), tag.getContactName());
        }

        return content;
    }

    public void putFeedInCache(FeedModelOnMedia feed) {
        // The feed must have feed content; a feed with the same URL replaces the previous entry.
        feedByUrl.remove(feed.getFeedContent().getUrl());
        feedByUrl.put(feed.getFeedContent().getUrl(), feed);
    }

    public FeedModelOnMedia getFeedFromCache(String url) {
        return feedByUrl.get(url);
    }

    public void clearCache() {
        feedByUrl.clear();
    }


    public ArrayList<ContentDiscovery> getDiscoveriesByType(ContentDiscovery currentDiscovery) {
        ArrayList<ContentDiscovery> list = new ArrayList<>();
        // Returns the map's own list for the discovery's video type, so changing it changes the
        // map; a new empty list otherwise.
        if (currentDiscovery != null && !discoveryByType.isEmpty() && discoveryByType.containsKey(currentDiscovery.getVideoType())) {
            list = discoveryByType.get(currentDiscovery.getVideoType());
        }
        return list;
    }

    public void mergeFeedLists() {
        // Runs only when both lists are non-empty.
        if (ListUtils.isNotEmpty(postFeeds) && ListUtils.isNotEmpty(feeds)) {
            Logger.d(tag, "deleteDuplicateTwoList size listPost: " + postFeeds.size() + ", listFeed: " + feeds.size());
            // The set difference relies on FeedModelOnMedia equality; afterwards postFeeds keeps
            // only posts not already in feeds, in HashSet order.
            Set<FeedModelOnMedia> set1 = new HashSet<>(feeds);
            Set<FeedModelOnMedia> set2 = new HashSet<>(postFeeds);

            set2.removeAll(set1);

            postFeeds = new ArrayList<>(set2);
            for (FeedModelOnMedia item : postFeeds) {
                // Only posts with a valid row id are appended; the others stay in postFeeds but
                // not in feeds. The sort that follows gives feeds a defined order again after the
                // sets.
                if (item != null && ListUtils.isValidId(item.getBase64RowId())) {
                    feeds.add(item);
                }
            }
            Collections.sort(feeds);

            Logger.d(tag, "after deleteDuplicateTwoList size listPost: " + postFeeds.size() + ", listFeed: " + feeds.size());
        }
    }

    public boolean isCommentFromUser(String comment, ArrayList<FeedAction> listAction, String phoneNumber) {
        // Only the action at index 1 is checked, so a list of fewer than two actions returns
        // false. That action needs user info and a comment, and phoneNumber must be non-null.
        if (listAction.size() < 2) {
            return false;
        } else {
            FeedAction item = listAction.get(1);
            String msisdn = item.getUserInfo().getMsisdn();
            String content = item.getComment();

            return phoneNumber.equals(msisdn) && content.equals(comment);
        }
    }

    public void buildDiscoveryMap() {
        // The map is rebuilt from scratch each call, so lists returned earlier by
        // getDiscoveriesByType are no longer part of it.
        discoveryByType = new HashMap<>();
        if (contentDiscoveries == null || contentDiscoveries.isEmpty()) {
            return;
        }
        int size = contentDiscoveries.size();
        // Each discovery's position is set to its index in contentDiscoveries, and it is grouped
        // by video type in list order. Example: types [a, b, a] give a with items 0 and 2, and b
        // with item 1.
        for (int i = 0; i < size; i++) {
            ContentDiscovery contentDiscovery = contentDiscoveries.get(i);
            contentDiscovery.setPosition(i);
            String videoType = contentDiscovery.getVideoType();
            ArrayList<ContentDiscovery> listContent;
            if (discoveryByType.containsKey(videoType)) {
                listContent = discoveryByType.get(videoType);
            } else {
                listContent = new ArrayList<>();
                discoveryByType.put(videoType, listContent);
            }
            listContent.add(contentDiscovery);

        }
    }

}
