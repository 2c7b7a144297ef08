/*
 * Holds one chat message's fields for storage and display, mostly behind plain accessors; several
 * accessors are aliases that read or write a single field under another name (content, filePath,
 * fileId, fileSize, time, sender, receiver, type). The two-argument constructor fills chat mode,
 * type and a fresh packet id. getMediaModel resolves the attached media lazily and caches it,
 * while needsTimeLabel and needSendSeen decide the time label and the seen receipt from type,
 * time, direction, chat mode and packet id.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import app.call.StrangerMusicManager;
import app.model.message.MessageConstants.MessageDirection;
import app.model.message.MessageConstants.MessageType;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.message.ReplyMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;

import com.jalrolix.mocha.helper.messaging.PacketIdGenerator;
import com.jalrolix.mocha.helper.video.VideoUploadInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chat message, as MessageDao stores it (table message) and the chat screens show it.
 */
public class ChatMessage implements Serializable, Cloneable {
    private int acceptedState;
    private int action;
    private String actionUrl;
    private String address;
    /**
     * The second text shown instead of content; setTranslatedContent writes here and
     * hasAlternativeContent tests it.
     */
    private String alternativeContent;
    private String amount;
    private String amountUnit;
    private boolean animationStarted;
    private int badge;
    private boolean buttonsVisible;
    private String callDuration;
    private int callState;
    private int callType;
    private String caption;
    private boolean changed;
    /**
     * Set from the thread type by the two-argument constructor; needSendSeen sends receipts only
     * for modes 0 and 1.
     */
    private int chatMode;
    private boolean checked;
    private int confirmState;
    private boolean confirmed;
    private int contactId;
    private int contactState;
    /**
     * The message text; getBody, setBody, getMessage, setMessageContent and getTextContent all go
     * through this one field.
     */
    private String content;
    private String contentKey;
    private String contentProvide;
    private int contentType;
    private String contentValue;
    private int count;
    private boolean countingDown;
    private String deepLinkData;
    private String deliveredMembers;
    private long deliveredTime;
    private int deliveryFlag;
    private boolean deliveryPending;
    private int deliveryState;
    private String description;
    private String directLink;
    /**
     * Defaults to send in the no-argument constructor; isSender and needSendSeen compare against
     * it.
     */
    private MessageDirection direction;
    private int directionCode;
    private String displayName;
    private int duration;
    private String e2eData;
    private int e2eState;
    private int e2eStatus;
    private int encryptMode;
    private String encryptedContent;
    private boolean expanded;
    private long expired;
    private int expiredTime;
    private String extra;
    private String extraContent;
    private String extraData;
    private String extraInfo;
    private String extraValue;
    private long failedTime;
    /**
     * Also read and written as the server id through getServerId and setServerId.
     */
    private String fileId;
    /**
     * Key that getMediaModel passes to the music manager when no media is set and none could be
     * parsed from mediaJson.
     */
    private String fileIdNew;
    private int fileIdNumber;
    private String fileName;
    /**
     * Also reached through setLocalPath, getMediaUrl and setMediaUrl, so a local path and a media
     * url share this field.
     */
    private String filePath;
    /**
     * Also reached through getSize and setSize.
     */
    private int fileSize;
    private int fileStatus;
    private String fileType;
    private String fileUrl;
    private VideoUploadInfo videoInfo;
    private int flag;
    private int flags;
    private boolean forShare;
    private String formattedContent;
    private int forwardState;
    private boolean forwarded;
    private boolean forwarding;
    private boolean forwardingMessage;
    private int id;
    private String imageId;
    private String imageLink;
    private String imageName;
    private String imageRatio;
    private int imageType;
    private String imageUrl;
    private boolean inProgress;
    private int index;
    private String info;
    private int inviteStatus;
    /**
     * One of several separate read markers (isRead, read, readState, unread); each accessor
     * touches only its own field.
     */
    private int isRead;
    private boolean isvoiceSticker;
    private String itemId;
    private String label;
    private String language;
    private String languageCode;
    private String latitude;
    private String leftButtonText;
    private String leftButtonUrl;
    private String link;
    private String linkTitle;
    private int listPosition;
    private ArrayList<TagMocha> listTag;
    private String lixiId;
    private String lixiRequestId;
    private int lixiState;
    private int localId;
    private String longitude;
    /**
     * Cache for getMediaModel; setMedia and setMediaModel both write here, and once non-null it is
     * returned without parsing or lookup.
     */
    private MediaModel media;
    private long mediaId;
    private String mediaInfo;
    /**
     * JSON that getMediaModel parses with the app's Gson on first use when media is still null.
     */
    private String mediaJson;
    private String mediaLink;
    private MediaModel mediaModel;
    private int mediaState;
    private String mediaTitle;
    private int mediaType;
    private String messageCopy;
    private int messageFlag;
    private String messageId;
    private int messageIndex;
    private String messageKey;
    /**
     * Written by setMessageType(int) as well as setMessageKind.
     */
    private int messageKind;
    private String musicSessionId;
    private int musicState;
    private int musicStatus;
    private int myReaction;
    private String note;
    private String notificationType;
    private int openState;
    private long order;
    private String ownerId;
    /**
     * Generated by the two-argument constructor; needSendSeen requires it to be non-empty.
     */
    private String packetId;
    private String partner;
    private String payload;
    private boolean pending;
    private boolean pendingForward;
    private boolean persistent;
    private String phoneNumber;
    private int pinAction;
    private long pinType;
    private int playStatus;
    private boolean playable;
    private boolean playing;
    private boolean pointReceived;
    private String pollId;
    private String pollOption;
    private int position;
    private String preview;
    private int previousStatus;
    private int progress;
    private boolean quote;
    private String quoteContent;
    private String ratio;
    private String rawPacket;
    private ArrayList<Integer> reactionCounts;
    private ArrayList<Integer> reactions;
    private boolean read;
    private int readState;
    /**
     * setReceive stores its long argument cast down to this int.
     */
    private int receive;
    /**
     * Also read through getReceiverNumber.
     */
    private String receiver;
    private String recipient;
    private int refId;
    private String remoteNumber;
    private String remoteUrl;
    private ReplyMessage reply;
    private String replyDetail;
    private ReplyMessage replyMessage;
    private String replyTo;
    private String resourceUrl;
    private int retryCount;
    private String rightButtonText;
    private String rightButtonUrl;
    private String roomCode;
    private String roomId;
    private String roomInfo;
    private int scrollOffset;
    private boolean selected;
    private boolean send;
    private boolean sendPending;
    private int sendState;
    /**
     * Also reached through getSenderNumber and setSenderNumber.
     */
    private String sender;
    private String senderName;
    private boolean sent;
    private int serverFileId;
    private String sessionId;
    private String shareKey;
    private String shareMessage;
    private String sharedContent;
    private boolean showingAnimation;
    private boolean silent;
    private String songArtist;
    private String songName;
    private int source;
    private String sourceId;
    /**
     * state, status, subStatus, sendState, deliveryState and fileStatus are independent fields;
     * setting one leaves the others as they are.
     */
    private int state;
    private int status;
    private String stickerCollectionId;
    private String stickerId;
    private int stickerItemId;
    private List<StickerItem> stickers;
    private int strangerState;
    private int subStatus;
    private int subType;
    private String summary;
    private String tag;
    private String tagContent;
    /**
     * listTag, tagList, tagMochaList and tags are four separate lists; each accessor reads or
     * writes only its own field.
     */
    private ArrayList<TagMocha> tagList;
    private ArrayList<TagMocha> tagMochaList;
    private ArrayList<TagMocha> tags;
    private String targetIdE2e;
    private String targetPacketId;
    private long targetType;
    private String text;
    private String textTag;
    /**
     * The id getThread passes to MessageBusiness on every call.
     */
    private int threadId;
    private String threadKey;
    /**
     * Separate from chatMode; the two-argument constructor copies its thread type into chatMode
     * only.
     */
    private int threadType;
    private String thumb;
    private String thumbUrl;
    private String thumbnail;
    private String thumbnailKey;
    private String thumbnailPath;
    /**
     * needsTimeLabel needs it above 0; getCreatedDate, getTimestamp and setTimestamp alias it.
     */
    private long time;
    private boolean translated;
    /**
     * Defaults to text in the no-argument constructor; getMessageType and
     * setMessageType(MessageType) alias it.
     */
    private MessageType type;
    private String unit;
    private boolean unread;
    private String uploadInfo;
    private String uploadResponse;
    private String uploadedUrl;
    private boolean uploading;
    private int vMduration;
    private String videoDuration;
    private String videoPath;
    private String videoThumbUrl;
    private String videoTitle;
    private String videoUri;
    private String videoUrl;
    private int voteCount;
    private long waitingTime;

    /**
     * Defaults make a bare message an outgoing text message, so isSender is true until the
     * direction is changed.
     */
    public ChatMessage() {
        type = MessageType.text;
        direction = MessageDirection.send;
    }

    /**
     * A new message of the given type in a thread of threadType (kept as the chat mode).
     */
    public ChatMessage(int threadType, MessageType type) {
        // Applies the defaults first; direction stays send, and only the type is overridden below.
        this();
        // The thread type is kept as the chat mode, which needSendSeen later checks.
        this.chatMode = threadType;
        this.type = type;
        // Built from the parameter, so a null type throws NullPointerException on toString before
        // any packet id is set.
        this.packetId = PacketIdGenerator.getInstance().generatePacketId(threadType, type.toString());
    }

    /** The thread of this message, looked up in memory by its id. */
    public ThreadModel getThread() {
        // Nothing is cached on the message; each call asks MessageBusiness again with the current
        // threadId.
        return ApplicationController.getInstance().getMessageBusiness().findThreadById(threadId);
    }

    public boolean isTextMessage() {
        // The classification lives in MessageType; this message only supplies its type.
        return MessageType.isTextLike(type);
    }

    public boolean isFileMessage() {
        // Same delegation as isTextMessage, with MessageType's file test.
        return MessageType.isFile(type);
    }

    /** Kind code of the outgoing packet (1 transfer, 3 action message). */
    public void setMessageType(int messageKind) {
        // This overload only forwards to setMessageKind and leaves type unchanged.
        setMessageKind(messageKind);
    }

    public void setMessageType(MessageDirection direction) {
        // This overload only forwards to setDirection.
        setDirection(direction);
    }

    public void setReceive(long receive) {
        // The narrowing cast keeps the low 32 bits of the long.
        this.receive = (int) receive;
    }

    /**
     * Whether the row may show a time label above it: system messages never do, other messages
     * do once they have a real time (not the pending -2).
     */
    public boolean needsTimeLabel() {
        // E.g. a text message at time 5000 gets a label, the same message at time 0 or -2 does
        // not, and a system message at 5000 does not either.
        return !MessageType.isSystemMessage(type) && time > 0;
    }

    /**
     * A received member's message of a one-to-one or group chat gets a seen receipt; system rows
     * and room / official chats (modes 2 and 3) don't.
     */
    public boolean needSendSeen() {
        return direction == MessageDirection.received && !MessageType.isSystemMessage(type)
                && (chatMode == 0 || chatMode == 1) && !TextUtils.isEmpty(packetId);
    }

    /**
     * The song or video this message carries: the one set on it, else the one in its media JSON,
     * else the song with the message's file id from the music cache.
     */
    public MediaModel getMediaModel(StrangerMusicManager musicManager) {
        // The JSON is parsed only while no media is cached, so a media set directly is never
        // replaced by its JSON.
        if (media == null && !TextUtils.isEmpty(mediaJson)) {
            try {
                // Gson reports malformed JSON with a RuntimeException, which the catch below turns
                // into null.
                media = ApplicationController.getInstance().getGson().fromJson(mediaJson, MediaModel.class);
            } catch (RuntimeException e) {
                // After a failed parse the lookup below can still fill media; with no lookup the
                // next call parses the JSON again.
                media = null;
            }
        }
        // The fallback needs a manager and a non-empty new file id; otherwise null is returned.
        if (media == null && musicManager != null && !TextUtils.isEmpty(fileIdNew)) {
            // The found song is cached too, so later calls return it even when passed a null
            // manager.
            media = musicManager.getMediaById(fileIdNew);
        }
        return media;
    }

    public MediaModel toMediaModel(StrangerMusicManager musicManager) {
        // Same result and same caching as getMediaModel.
        return getMediaModel(musicManager);
    }

    public void setMessageType(MessageType type) {
        // This overload only forwards to setType.
        setType(type);
    }

    /** The message carries a second text (a translation) to show instead of its content. */
    public boolean hasAlternativeContent() {
        // TextUtils.isEmpty treats both null and "" as no alternative text.
        return !TextUtils.isEmpty(alternativeContent);
    }

    /** I sent this message. */
    public boolean isSender() {
        // Reads direction, not the separate send flag that isSend returns.
        return direction == MessageDirection.send;
    }

    public void setAcceptedState(int acceptedState) {
        this.acceptedState = acceptedState;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getAlternativeContent() {
        return alternativeContent;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountUnit() {
        return amountUnit;
    }

    public boolean isAnimationStarted() {
        return animationStarted;
    }

    public void setAnimationStarted(boolean animationStarted) {
        this.animationStarted = animationStarted;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    /**
     * Alias of getContent.
     */
    public String getBody() {
        return getContent();
    }

    public void setBody(String body) {
        // Alias of setContent.
        setContent(body);
    }

    public void setButtonsVisible(boolean buttonsVisible) {
        this.buttonsVisible = buttonsVisible;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public int getChatMode() {
        return chatMode;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setConfirmState(int confirmState) {
        this.confirmState = confirmState;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setContactState(int contactState) {
        this.contactState = contactState;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentKey() {
        return contentKey;
    }

    public String getContentProvide() {
        return contentProvide;
    }

    public void setContentProvide(String contentProvide) {
        this.contentProvide = contentProvide;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContentValue() {
        return contentValue;
    }

    public int getCount() {
        return count;
    }

    public boolean isCountingDown() {
        return countingDown;
    }

    public void setCountingDown(boolean countingDown) {
        this.countingDown = countingDown;
    }

    public long getCreatedDate() {
        // Alias of getTime.
        return getTime();
    }

    public void setDeepLinkData(String deepLinkData) {
        this.deepLinkData = deepLinkData;
    }

    public String getDeliveredMembers() {
        return deliveredMembers;
    }

    public void setDeliveredMembers(String deliveredMembers) {
        this.deliveredMembers = deliveredMembers;
    }

    public long getDeliveredTime() {
        return deliveredTime;
    }

    public void setDeliveredTime(long deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public void setDeliveryFlag(int deliveryFlag) {
        this.deliveryFlag = deliveryFlag;
    }

    public void setDeliveryPending(boolean deliveryPending) {
        this.deliveryPending = deliveryPending;
    }

    public int getDeliveryState() {
        return deliveryState;
    }

    public void setDeliveryState(int deliveryState) {
        this.deliveryState = deliveryState;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirectLink() {
        return directLink;
    }

    public void setDirectLink(String directLink) {
        this.directLink = directLink;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public void setDirectionCode(int directionCode) {
        this.directionCode = directionCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getE2eData() {
        return e2eData;
    }

    public int getE2eState() {
        return e2eState;
    }

    public void setE2eStatus(int e2eStatus) {
        this.e2eStatus = e2eStatus;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public String getEncryptedContent() {
        return encryptedContent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public long getExpired() {
        return expired;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public int getExpiredTime() {
        return expiredTime;
    }

    public String getExtra() {
        return extra;
    }

    public String getExtraContent() {
        return extraContent;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public void setFailedTime(long failedTime) {
        this.failedTime = failedTime;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileIdNew() {
        return fileIdNew;
    }

    public void setFileIdNew(String fileIdNew) {
        this.fileIdNew = fileIdNew;
    }

    public int getFileIdNumber() {
        return fileIdNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /** The video this message sends (its file, length, size and output folder), kept with it while it uploads. */
    public void setVideoInfo(VideoUploadInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /** A copy of this message (its fields shared as they are), e.g. to send it again under a new packet id. */
    @Override
    public ChatMessage clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so super.clone does not throw here; list fields such as
        // reactions and stickers stay the same objects in both copies.
        return (ChatMessage) super.clone();
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setForShare(boolean forShare) {
        this.forShare = forShare;
    }

    public void setFormattedContent(String formattedContent) {
        this.formattedContent = formattedContent;
    }

    public void setForwardState(int forwardState) {
        this.forwardState = forwardState;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public void setForwarding(boolean forwarding) {
        this.forwarding = forwarding;
    }

    public boolean isForwardingMessage() {
        return forwardingMessage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(String imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getInfo() {
        return info;
    }

    public int getInviteStatus() {
        return inviteStatus;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsvoiceSticker(boolean isvoiceSticker) {
        this.isvoiceSticker = isvoiceSticker;
    }

    public String getItemId() {
        return itemId;
    }

    public String getLabel() {
        return label;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public String getLeftButtonUrl() {
        return leftButtonUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListTag(ArrayList<TagMocha> listTag) {
        this.listTag = listTag;
    }

    public void setLixiId(String lixiId) {
        this.lixiId = lixiId;
    }

    public void setLixiRequestId(String lixiRequestId) {
        this.lixiRequestId = lixiRequestId;
    }

    public String getLixiRequestId() {
        return lixiRequestId;
    }

    public int getLixiState() {
        return lixiState;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalPath(String localPath) {
        // Same field as setFilePath and setMediaUrl.
        setFilePath(localPath);
    }

    public String getLongitude() {
        return longitude;
    }

    public void setMedia(MediaModel media) {
        this.media = media;
    }

    public long getMediaId() {
        return mediaId;
    }

    public String getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(String mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public String getMediaJson() {
        return mediaJson;
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public void setMediaLink(String mediaLink) {
        this.mediaLink = mediaLink;
    }

    public void setMediaModel(MediaModel mediaModel) {
        // Writes media, the field getMediaModel returns, exactly as setMedia does.
        this.media = mediaModel;
    }

    public int getMediaState() {
        return mediaState;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        // Returns filePath.
        return getFilePath();
    }

    public void setMediaUrl(String mediaUrl) {
        // Writes filePath.
        setFilePath(mediaUrl);
    }

    public String getMessage() {
        // Returns content.
        return getContent();
    }

    public void setMessageContent(String messageContent) {
        // Writes content.
        setContent(messageContent);
    }

    public String getMessageCopy() {
        return messageCopy;
    }

    public int getMessageFlag() {
        return messageFlag;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageIndex(int messageIndex) {
        this.messageIndex = messageIndex;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKind(int messageKind) {
        this.messageKind = messageKind;
    }

    public MessageType getMessageType() {
        // Returns type.
        return getType();
    }

    public String getMusicSessionId() {
        return musicSessionId;
    }

    public int getMusicState() {
        return musicState;
    }

    public void setMusicState(int musicState) {
        this.musicState = musicState;
    }

    public int getMusicStatus() {
        return musicStatus;
    }

    public void setMusicStatus(int musicStatus) {
        this.musicStatus = musicStatus;
    }

    public int getMyReaction() {
        return myReaction;
    }

    public void setMyReaction(int myReaction) {
        this.myReaction = myReaction;
    }

    public String getNote() {
        return note;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getPartner() {
        return partner;
    }

    public String getPayload() {
        return payload;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPendingForward() {
        return pendingForward;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPinAction() {
        return pinAction;
    }

    public void setPinAction(int pinAction) {
        this.pinAction = pinAction;
    }

    public long getPinType() {
        return pinType;
    }

    public void setPinType(long pinType) {
        this.pinType = pinType;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPointReceived(boolean pointReceived) {
        this.pointReceived = pointReceived;
    }

    public String getPollId() {
        return pollId;
    }

    public String getPollOption() {
        return pollOption;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getPreviousStatus() {
        return previousStatus;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isQuote() {
        return quote;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getRawPacket() {
        return rawPacket;
    }

    public ArrayList<Integer> getReactionCounts() {
        return reactionCounts;
    }

    public void setReactionCounts(ArrayList<Integer> reactionCounts) {
        this.reactionCounts = reactionCounts;
    }

    public ArrayList<Integer> getReactions() {
        return reactions;
    }

    public void setReactions(ArrayList<Integer> reactions) {
        this.reactions = reactions;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverNumber() {
        return getReceiver();
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public int getRefId() {
        return refId;
    }

    public String getRemoteNumber() {
        return remoteNumber;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setReply(ReplyMessage reply) {
        this.reply = reply;
    }

    public String getReplyDetail() {
        return replyDetail;
    }

    public void setReplyDetail(String replyDetail) {
        this.replyDetail = replyDetail;
    }

    public void setReplyMessage(ReplyMessage replyMessage) {
        this.replyMessage = replyMessage;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public String getRightButtonUrl() {
        return rightButtonUrl;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSend() {
        // The send flag is set independently of direction, so it can differ from isSender.
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isSendPending() {
        return sendPending;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderNumber() {
        // Returns sender.
        return getSender();
    }

    public void setSenderNumber(String senderNumber) {
        // Writes sender.
        setSender(senderNumber);
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public int getServerFileId() {
        return serverFileId;
    }

    public void setServerFileId(int serverFileId) {
        this.serverFileId = serverFileId;
    }

    /** The file's id on the server (the upload's "desc"), the one the message carries as its file id. */
    public String getServerId() {
        return fileId;
    }

    public void setServerId(String serverId) {
        // Writes fileId, the same field setFileId writes.
        this.fileId = serverId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getShareKey() {
        return shareKey;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getSharedContent() {
        return sharedContent;
    }

    public void setShowingAnimation(boolean showingAnimation) {
        this.showingAnimation = showingAnimation;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public int getSize() {
        // Returns fileSize.
        return getFileSize();
    }

    public void setSize(int size) {
        // Writes fileSize.
        setFileSize(size);
    }

    public String getSongArtist() {
        return songArtist;
    }

    public String getSongName() {
        return songName;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStickerCollectionId() {
        return stickerCollectionId;
    }

    public String getStickerId() {
        return stickerId;
    }

    public int getStickerItemId() {
        return stickerItemId;
    }

    public void setStickerCollectionId(String stickerCollectionId) {
        this.stickerCollectionId = stickerCollectionId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public void setStickerItemId(int stickerItemId) {
        this.stickerItemId = stickerItemId;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
    }

    public void setStrangerState(int strangerState) {
        this.strangerState = strangerState;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagContent() {
        return tagContent;
    }

    public void setTagContent(String tagContent) {
        this.tagContent = tagContent;
    }

    public void setTagList(ArrayList<TagMocha> tagList) {
        this.tagList = tagList;
    }

    public ArrayList<TagMocha> getTagMochaList() {
        // Reads tagMochaList, which neither setListTag nor setTagList writes.
        return tagMochaList;
    }

    public ArrayList<TagMocha> getTags() {
        // Reads tags, which neither setListTag nor setTagList writes.
        return tags;
    }

    public String getTargetIdE2e() {
        return targetIdE2e;
    }

    public void setTargetIdE2e(String targetIdE2e) {
        this.targetIdE2e = targetIdE2e;
    }

    public void setTargetPacketId(String targetPacketId) {
        this.targetPacketId = targetPacketId;
    }

    public long getTargetType() {
        return targetType;
    }

    public void setTargetType(long targetType) {
        this.targetType = targetType;
    }

    public String getText() {
        return text;
    }

    public String getTextContent() {
        // Returns content, not the separate text field that getText reads.
        return getContent();
    }

    public void setTextTag(String textTag) {
        this.textTag = textTag;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setThreadKey(String threadKey) {
        this.threadKey = threadKey;
    }

    public int getThreadType() {
        return threadType;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailKey() {
        return thumbnailKey;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTimestamp() {
        // Returns time.
        return getTime();
    }

    public void setTimestamp(long timestamp) {
        // Writes time, so needsTimeLabel sees the new value.
        setTime(timestamp);
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    /** The translation is the second text shown instead of the content (getAlternativeContent). */
    public void setTranslatedContent(String translatedContent) {
        this.alternativeContent = translatedContent;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isUnread() {
        // Independent of isRead, read and readState.
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setUploadInfo(String uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    public void setUploadResponse(String uploadResponse) {
        this.uploadResponse = uploadResponse;
    }

    public String getUploadedUrl() {
        return uploadedUrl;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public int getVMduration() {
        return vMduration;
    }

    public void setVMduration(int vMduration) {
        this.vMduration = vMduration;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setWaitingTime(long waitingTime) {
        // Stored as given; no method in this class reads it.
        this.waitingTime = waitingTime;
    }

    // field mediaTitle  x1 e.g. src/main/java/com/jalrolix/mocha/database/model/ChatMessage.java:913
}
