/*
 * Holds one conversation thread's in-memory state: participants, loaded messages, draft, unread
 * counts, display flags and cached derived values. threadType selects the per-type rules in
 * hasContent, canSendTo, updateDisplayName and isBlocked. threadMode, changed through
 * toggleThreadMode, decides isGroupMode, isGroupOrPublic and hasMedias. Phone numbers feed three
 * caches: the joined string, the type 0 display name and the members list. Messages sit in a
 * copy-on-write list that getMessages creates on demand, and equality and hashing use the id
 * alone.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.helper.StringHashHelper;

import app.call.PhoneBook;
import app.call.MessageBusiness;
import c.g.b.menu.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadModel implements Serializable {
    /**
     * Log tag made from the class's simple name, used by insertMessage and insertMessages.
     */
    private static final String TAG = ThreadModel.class.getSimpleName();
    private int id;
    private String name;
    private int threadType;
    private ArrayList<MediaModel> medias;
    private MediaModel lastMedia;
    /**
     * Kept at zero or above by setUnreadMessages; the separate unreadNumber counter has no such
     * clamp.
     */
    private int unreadMessages = 0;
    private String ownerNumber;
    private String background = null;
    /**
     * Participant numbers, read by the joined-string cache, the type 0 display name, getMembers,
     * computeHash and isBlocked. Changes made through setPhoneNumbers, addNumber and removeNumber
     * refresh the joined string. Edits made directly on the list returned by getPhoneNumbers do
     * not, until refreshJoinedNumbers is called.
     */
    private ArrayList<String> phoneNumbers;
    /**
     * Fallback time that getLatestTime returns when no message is loaded.
     */
    private long timeOfLast;
    private String draftMessage = null;
    private boolean admin;
    private long dhVtt;
    private String mediaUrl;
    private ContactInfo2 extraInfo;
    /**
     * Starts at 0; toggleThreadMode moves it among 0 to 3. isGroupMode accepts 2 or 3,
     * isGroupOrPublic accepts 0 or 2, and hasMedias accepts only 0.
     */
    private int threadMode = 0;
    /**
     * Starts empty, but setMessages and addMessages can replace it with the caller's own list or
     * with null, which is why getMessages and the insert methods recreate it when null. Each add
     * copies the backing array and every iteration works on a snapshot, so appending while another
     * loop walks the list does not throw.
     */
    private CopyOnWriteArrayList<ChatMessage> messages = new CopyOnWriteArrayList<>();

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;

    public String getJoinedNumbers() {
        // Computed on the first call and then cached. An empty number list caches an empty string,
        // not null, so later calls do not recompute. After that, only setPhoneNumbers,
        // refreshJoinedNumbers, addNumber and removeNumber change it.
        if (joinedNumbers == null) joinedNumbers = joinNumbers(this.phoneNumbers);
        return joinedNumbers;
    }


    private boolean hidden = false;
    private boolean locked = false;
    private String lastHash;
    private String title;
    private String token;
    private int unreadNumber;
    private long lastActivity;
    private long lastAccess;
    private boolean stranger;
    private String joinedNumbers;

    private NotificationData draftDetail;

    private boolean favorite;
    private int source;
    private int order;
    private boolean selected;
    private boolean notificationsEnabled = true;
    private int state;
    private ArrayList<String> members;
    /**
     * When true, getMembers rebuilds its list on every call; setDirty(true) also clears extras.
     */
    private boolean dirty;

    /**
     * Created empty in the constructor and handed out directly by getIdCache, so callers fill and
     * read this map in place.
     */
    private HashMap<String, Integer> idCache;
    private String avatar;
    private String displayName;
    private boolean visible;
    /**
     * Numbers that getMembers places at the front of the member list; null until set or until
     * addPendingNumber or removePendingNumber creates it.
     */
    private ArrayList<String> pendingNumbers;

    private boolean pinned;
    private int sortIndex;
    /**
     * Cache for getEncodedKey; once non-empty, it is returned whatever key is passed.
     */
    private String encodedKey;
    private ArrayList<Object> extras;
    private boolean archived;

    private int memberCount;
    private boolean lastPinned;
    private boolean receivingTyping;
    private String typingNumber;
    private int videoPosition;
    private MediaModel playingMedia;
    private boolean membersInfoLoaded;
    private boolean messagesLoaded;
    private boolean defaultOption;
    private long lastChangeTime;
    private boolean marked;

    /**
     * Gives non-default starting values only to the fields listed here: order starts at -1,
     * displayName at an empty string and visible at true. phoneNumbers, pendingNumbers, members
     * and medias stay null until set.
     */
    public ThreadModel() {
        lastHash = "";
        title = null;
        this.stranger = false;
        this.favorite = false;
        this.source = 0;
        this.order = -1;
        this.selected = false;
        this.admin = false;
        this.displayName = "";
        this.visible = true;
        this.pinned = false;
        this.archived = false;
        this.sortIndex = 0;

        extras = new ArrayList<>();

        idCache = new HashMap<>();
    }

    private void updateDisplayName() {
        // Only type 0 threads derive their display name here: the first phone number, or an empty
        // string when there is none. Threads of other types keep whatever name the field already
        // holds. refreshJoinedNumbers and addNumber call this.
        if (threadType == 0) {
            if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                this.displayName = phoneNumbers.get(0);
            } else {
                this.displayName = "";
            }
        }
    }

    public String getOwnerNumber() {
        return ownerNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getThreadMode() {
        return threadMode;
    }

    public int getState() {
        return state;
    }

    public ContactInfo2 getExtraInfo() {
        return extraInfo;
    }

    public String getName() {
        return name;
    }

    public int getThreadType() {
        return threadType;
    }

    public long getTimeOfLast() {
        return timeOfLast;
    }

    public boolean isAdmin() {
        return admin;
    }


    public boolean isArchived() {
        return archived;
    }


    public boolean isSingleStranger() {
        // True only for type 0 with source 2; in the code shown, setSourceFlag(1) is what sets
        // source to 2, though setSource(2) does too.
        return threadType == 0 && source
                == 2;
    }

    public boolean hasMedias() {
        // Any mode other than 0 returns false before the lists are looked at. Mode 0 also needs a
        // non-empty medias list and a non-empty mediaUrl, and a null medias list counts as no
        // media.
        if (threadMode != 0) return false;
        return medias != null && !medias.isEmpty() && !TextUtils.isEmpty(mediaUrl);
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isValidThread() {
        // A thread not marked stranger is always valid, while a stranger thread needs at least one
        // loaded message. getMessages creates the list if it is missing, so the null test always
        // passes.
        return !isStranger() || (getMessages() != null && !getMessages().isEmpty());
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isOwnerThread() {
        // Because && binds tighter than ||, this reads "single stranger, or type 1 in mode 2 or
        // 3". For example, a type 1 thread in mode 3 gives true, and in mode 0 it gives false.
        return isSingleStranger()
                || threadType == 1 && isGroupMode();
    }

    public boolean isGroupMode() {
        return threadMode == 2 || threadMode
                == 3;
    }


    public boolean hasContent() {
        // Type 3 needs a message or mode 0 or 2. Types 0 and 2 need a message or a non-empty
        // draft, and type 1 is always true. Since getMessages never returns null, the final branch
        // for any other type returns true. Example: a type 0 thread with no messages and the draft
        // "hi" has content; with a null or empty draft it has none.
        if (threadType == 3) {
            return getMessages() != null && (!getMessages()
                    .isEmpty() || isGroupOrPublic());
        } else if (threadType == 0) {
            return getMessages() != null && (!getMessages()
                    .isEmpty() || (TextUtils.isEmpty(getDraftMessage())) == false);
        } else if (threadType == 2) {
            return getMessages() != null && (!getMessages()
                    .isEmpty() || (TextUtils.isEmpty(getDraftMessage())) == false);
        } else if (threadType == 1) {
            return true;
        } else return getMessages() != null;
    }

    public boolean isGroupOrPublic() {
        return threadMode == 0 || threadMode
                == 2;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isStranger() {
        return stranger;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void refreshJoinedNumbers() {
        // Rebuilds both caches that come from the phone numbers, the type 0 display name and the
        // joined string.
        updateDisplayName();
        this.joinedNumbers = joinNumbers(this.phoneNumbers);
    }

    public CopyOnWriteArrayList<ChatMessage> getMessages() {
        // Never returns null: a missing list is replaced by a new empty one that stays on the
        // thread. The live list is returned, so adds made by callers change the thread.
        if (messages == null) messages = new CopyOnWriteArrayList<>();
        return messages;
    }

    public String getBackground() {
        return background;
    }

    public void setTimeOfLast(long timeOfLast) {
        this.timeOfLast = timeOfLast;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        // Two threads are equal when their ids match, whatever their other fields hold, and the
        // exact-class test means a subclass instance never equals a ThreadModel. hashCode returns
        // the same id, which keeps the two consistent. Changing the id of a thread that already
        // sits in a hash set or map makes it unfindable there.
        if (obj == null) {
            return false;
        }
        if (ThreadModel.class != obj.getClass()) {
            return false;
        }
        ThreadModel other = (ThreadModel) obj;
        if (other.getId() != this.id) {
            return false;
        }
        return true;

    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getDraftMessage() {
        return draftMessage;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public void setUnreadMessages(int unreadMessages) {
        // A negative count is stored as 0, so decrementing past zero, say to -1, leaves 0.
        if (unreadMessages < 0) unreadMessages = 0;
        this.unreadMessages = unreadMessages;
    }

    public void toggleThreadMode(int type) {
        // Type 0 turns mode 3 into 1 and any other mode into 0, and type 1 turns mode 1 into 3 and
        // any other mode into 2. Other type values leave the mode as it is. Example: mode 1 with
        // type 1 becomes 3, then type 0 brings it back to 1; mode 2 with type 0 becomes 0.
        if (type == 0) {
            if (threadMode == 3) threadMode =
                    1;
            else
                threadMode = 0;
        } else if (type == 1) {
            if (threadMode == 1) threadMode =
                    3;
            else
                threadMode = 2;
        }

    }

    public void setName(String name) {
        // Null is stored as an empty string, so getName returns null only before the first setName
        // call.
        if (name != null) {
            this.name = name;
        } else {
            this.name = "";
        }
    }

    public int getId() {
        return id;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public void setOwnerNumber(String ownerPhone) {
        this.ownerNumber = ownerPhone;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    public ArrayList<Object> getExtras() {
        return extras;
    }

    public ArrayList<MediaModel> getMedias() {
        return medias;
    }

    public MediaModel getLastMedia() {
        return lastMedia;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    @Override
    public String toString() {

        return "id: " + id + ",name " + name + ",threadType " + threadType + ",numOfUnreadMessage " + unreadMessages + ",timeOfLast " + timeOfLast + ",draftMessage " + draftMessage + ",background " + background + "," +
                "dhVtt " + dhVtt + ",is admin " + admin + ",stranger " + stranger;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public NotificationData getDraftDetail() {
        return draftDetail;
    }

    public HashMap<String, Integer> getIdCache() {
        return idCache;
    }

    public void addMessages(CopyOnWriteArrayList<ChatMessage> messageList) {
        // Marks the messages as loaded even when the given list is empty. If the thread has no
        // messages yet, the given list itself becomes the thread's list, shared rather than
        // copied. Otherwise its entries are inserted at index 0, ahead of the existing ones.
        // Example: existing [m3, m4] plus [m1, m2] gives [m1, m2, m3, m4].
        messagesLoaded = true;
        if (this.messages == null || this.messages.isEmpty()) {
            this.messages = messageList;
        } else {
            this.messages.addAll(0, messageList);
        }
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void removeNumber(String number) {
        // With no phone list, an empty one is created and the method returns without touching
        // members. Otherwise the first equal number is removed, the joined string is rebuilt, and
        // the number is also dropped from the cached members list if present. The display name is
        // not recomputed here.
        if (this.phoneNumbers == null) {
            this.phoneNumbers = new ArrayList<>();
            return;
        }
        if (phoneNumbers.contains(number)) {
            phoneNumbers.remove(number);
            this.joinedNumbers = joinNumbers(this.phoneNumbers);
        }
        if (members != null && members.contains(number)) members.remove(number);
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setDraftMessage(String draftMessage) {
        this.draftMessage = draftMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getLatestTime() {
        // Reads the field directly rather than through getMessages. It returns the time of the
        // last element in list order, or timeOfLast when the list is null or empty.
        if (this.messages != null && !this.messages.isEmpty()) {
            return this.messages.get(this.messages.size() - 1).getTime();
        } else {
            return timeOfLast;
        }
    }

    public void setStranger(boolean stranger) {
        this.stranger = stranger;
    }

    public int getUnreadNumber() {
        return unreadNumber;
    }

    public void setMessages(CopyOnWriteArrayList<ChatMessage> messages) {
        this.messages = messages;
        // messagesLoaded follows whether a list was given: null clears it, and any list, even an
        // empty one, sets it.
        messagesLoaded = messages != null;
    }

    public void setMedias(ArrayList<MediaModel> medias) {
        this.medias = medias;
    }

    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        // Stores the list as given and rebuilds both derived caches at once.
        this.phoneNumbers = phoneNumbers;
        refreshJoinedNumbers();
    }

    public int getOrder() {
        return order;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getPosition() {
        return this.position;
    }

    public void addNumber(String number) {
        // Duplicates are ignored, and only a new number triggers a rejoin, but the display name is
        // refreshed on every call. Example: numbers [A] plus B give the joined string "A B" and,
        // for a type 0 thread, display name A.
        if (phoneNumbers == null) phoneNumbers = new ArrayList<>();
        if (!phoneNumbers.contains(number)) {
            phoneNumbers.add(number);

            this.joinedNumbers = joinNumbers(this.phoneNumbers);
        }
        updateDisplayName();
    }

    public String getEncodedKey(String key) {
        // The hash is computed from the key passed while encodedKey is still empty. Later calls
        // return that cached value and ignore their argument, so passing a different key does not
        // change the result.
        if (TextUtils.isEmpty(encodedKey)) {
            encodedKey = StringHashHelper.HashAlgorithm.hash(key);
        }
        return encodedKey;
    }

    public void setUnreadNumber(int unreadNumber) {
        this.unreadNumber = unreadNumber;
    }

    public void setThreadMode(int threadMode) {
        this.threadMode = threadMode;
    }

    public void createDraftDetail(String messageContent) {
        // Always starts from a new NotificationData parsed from the content, so any earlier draft
        // detail is replaced rather than merged.
        this.draftDetail = new NotificationData();
        draftDetail.fromJson(messageContent);
    }

    public ArrayList<String> getPendingNumbers() {
        return this.pendingNumbers;
    }

    public void removePendingNumber(String number) {
        // A null list becomes an empty one and nothing is removed; otherwise the first equal
        // entry, if any, is removed.
        if (this.pendingNumbers == null) {
            this.pendingNumbers = new ArrayList<>();
        } else {
            this.pendingNumbers.remove(number);
        }
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setPendingNumbers(ArrayList<String> pendingNumbers) {
        this.pendingNumbers = pendingNumbers;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void addPendingNumber(String number) {
        // Creates the list on demand and keeps its entries unique.
        if (this.pendingNumbers == null) {
            this.pendingNumbers = new ArrayList<>();
        }
        if (!pendingNumbers.contains(number)) {
            this.pendingNumbers.add(number);
        }
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setAvatar(String avatar) {
        // The string "0" is stored as null, so getAvatar treats it as no avatar; any other value,
        // null included, is stored unchanged.
        if ("0".equals(avatar)) {
            this.avatar = null;
        } else {
            this.avatar = avatar;
        }
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public long getDhVtt() {
        return dhVtt;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    private String joinNumbers(ArrayList<String> phoneNumbers) {
        // Each number is followed by a space and the final space is then removed, so [A, B, C]
        // becomes "A B C". A null or empty list gives an empty string, and the size check keeps
        // deleteCharAt from running on an empty builder.
        if (phoneNumbers != null && phoneNumbers.size() > 0) {
            StringBuilder joinedNumbers = new StringBuilder();
            for (String number : phoneNumbers) {
                joinedNumbers.append(number).append(" ");
            }
            joinedNumbers.deleteCharAt(joinedNumbers.length() - 1);
            return joinedNumbers.toString();
        }
        return "";
    }

    public void insertMessage(ChatMessage entity) {
        // Appends at the end, unlike addMessages, which puts a batch in front; the log line turns
        // the message into text on every call.
        Logger.d(TAG, "insert new message " + entity);
        if (messages == null) {
            messages = new CopyOnWriteArrayList<>();
        }
        messages.add(entity);
    }

    /**
     * Returns the cached member list; it is rebuilt from the phone numbers,
     * the pending numbers and the own number when empty or marked dirty.
     */
    public ArrayList<String> getMembers(ApplicationController app) {
        // Returns the cached list itself, not a copy. dirty is not cleared here, so while it stays
        // true every call builds a new list, and removeNumber also edits this cache.
        if (members != null && !members.isEmpty() && !dirty) {
            return members;
        }

        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            members = new ArrayList<>(phoneNumbers);
        } else members = new ArrayList<>();

        if (pendingNumbers != null && !pendingNumbers.isEmpty()) {
            for (String number : pendingNumbers) {
                if (!members.contains(number)) {
                    // Each pending number that is not already present goes to index 0, so pending
                    // numbers come first in reverse order. For example, numbers [A, B] and pending
                    // [C, D] give [D, C, A, B, own].
                    members.add(0, number);
                }
            }
        }

        // The account's own number is appended last, and only when it is not already in the list.
        if (!members.contains(app
                .getAccountManager().getOwnNumber())) {
            members.add(app
                    .getAccountManager().getOwnNumber());
        }

        return members;
    }

    public int getSource() {
        return source;
    }

    public void insertMessages(List<ChatMessage> messages) {
        Logger.d(TAG, "insertListMessage size " + messages.size());
        if (this.messages == null) {
            this.messages = new CopyOnWriteArrayList<>();
        }
        this.messages.addAll(messages);
    }

    public void setDhVtt(long dhVtt) {

        this.dhVtt = dhVtt;
    }

    public void setExtraInfo(ContactInfo2 extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String computeHash(ApplicationController app) {
        // Builds a string from the number of participants plus one, a dash and the user's number.
        // For each phone number whose contact is found, active and has a last-change value, it
        // adds "|", the number and that value. The hash of this string is stored in lastHash and
        // returned. Example: two numbers start the string with "3-". A null phone list is replaced
        // by an empty one first.
        PhoneBook configStore = app.getPhoneBook();
        String userNumber = app.getAccountManager().getUserNumber();
        if (phoneNumbers == null) {
            phoneNumbers = new ArrayList<>();
        }
        StringBuilder s = new StringBuilder(id);
        s.append(phoneNumbers.size() + 1);
        s.append("-");
        s.append(userNumber);
        for (String number : phoneNumbers) {
            Contact contact = configStore.getContact(number);
            if (contact != null && contact.isActive() && contact.getLastChange() != null) {
                s.append("|");
                s.append(number);
                s.append(contact.getLastChange());
            }
        }
        lastHash = StringHashHelper.HashAlgorithm.hash(s.toString());
        return lastHash;
    }

    public void setDirty(boolean dirty) {
        // Setting true also swaps extras for a new empty list and makes getMembers rebuild;
        // setting false leaves extras as they are.
        this.dirty = dirty;
        if (dirty == true) {
            extras = new ArrayList<>();
        }
    }


    public void setExtras(ArrayList<Object> extra) {
        this.extras = extra;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public boolean canSendTo(MessageBusiness messageBusiness) {
        // Follows hasContent except for type 1, which here needs a message or a non-empty draft
        // instead of always passing. For example, a type 1 thread with no messages and no draft
        // gives false here but true in hasContent.
        if (threadType == 3) {
            return (getMessages() != null && (!getMessages()
                    .isEmpty() || isGroupOrPublic()));
        } else if (threadType == 0) {
            return (getMessages() != null && (!getMessages()
                    .isEmpty() || (TextUtils.isEmpty(getDraftMessage())) == false));
        } else if (threadType == 2) {
            return (getMessages() != null && (!getMessages()
                    .isEmpty() || (TextUtils.isEmpty(getDraftMessage())) == false));
        } else if (threadType == 1) {
            return (getMessages() != null && (!getMessages()
                    .isEmpty() || TextUtils.isEmpty(getDraftMessage()) == false));
        } else
            return getMessages() != null;
    }

    public void setSourceFlag(int sourceFlag) {
        // Maps the flag to a source code: 1 gives 2, the value isSingleStranger looks for, and any
        // other flag gives 0.
        if (sourceFlag == 1) {
            source = 2;
        } else {
            source = 0;
        }
    }


    public void setLastMedia(MediaModel lastUpdated) {
        this.lastMedia = lastUpdated;
    }

    public void replaceDraftDetail(NotificationData draftDetail) {
        // Stores the given object directly, unlike createDraftDetail, which parses content into a
        // new one.
        this.draftDetail = draftDetail;
    }

    // Has no effect.
    public void setRefreshed(boolean refreshed) {
    }

    // Has no effect.
    public void setOaSeen(boolean oaSeen) {
    }

    // Has no effect.
    public void setSyncState(int syncState) {
    }
    /** The room's member (follower) count, as its last presence told. */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getFollowerCount() {
        // Returns the same memberCount that setMemberCount stores.
        return memberCount;
    }

    /** Marks the last row of the pinned threads at the top of a list. */
    public void setLastPinned(boolean lastPinned) {
        this.lastPinned = lastPinned;
    }


    /** Whether a partner is typing in this thread now, and who (group threads). */
    public void setReceivingTyping(boolean receivingTyping) {
        this.receivingTyping = receivingTyping;
    }


    public void setTypingNumber(String typingNumber) {
        this.typingNumber = typingNumber;
    }


    /** The video played inside the chat screen and its position (ms). */
    public void setVideoPosition(int videoPosition) {
        this.videoPosition = videoPosition;
    }


    public void setPlayingMedia(MediaModel playingMedia) {
        this.playingMedia = playingMedia;
    }


    /** Whether the group members' contact info was fetched once. */
    public boolean isMembersInfoLoaded() {
        return membersInfoLoaded;
    }

    public void setMembersInfoLoaded(boolean membersInfoLoaded) {
        this.membersInfoLoaded = membersInfoLoaded;
    }

    /** True once the stored messages were handed to this thread (setMessages / addMessages). */
    public boolean isMessagesLoaded() {
        return messagesLoaded;
    }

    /** A one-to-one thread whose partner is in the block list. */
    public boolean isBlocked() {
        // Reads the block list from the application instance on every call. Only the first phone
        // number is checked, and threads of other types or without numbers are never reported as
        // blocked.
        if (threadType != 0 || phoneNumbers == null || phoneNumbers.isEmpty()) return false;
        return ApplicationController.getInstance().getBlockedNumberList().contains(phoneNumbers.get(0));
    }

    /** The thread's default for sending a song (as a listen-together invite or as a plain song). */
    public boolean isDefaultOption() {
        return defaultOption;
    }

    public void setLastChangeTime(long lastChangeTime) {
        this.lastChangeTime = lastChangeTime;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
