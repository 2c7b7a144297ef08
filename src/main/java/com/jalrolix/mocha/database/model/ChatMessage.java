package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import app.call.StrangerMusicManager;
import app.model.message.MessageConstants.MessageDirection;
import app.model.message.MessageConstants.MessageType;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.message.ReplyMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chat message, as MessageDao stores it (table message) and the chat screens show it.
 */
public class ChatMessage implements Serializable {
    private int acceptedState;
    private String address;
    private String alternativeContent;
    private int confirmState;
    private MessageDirection direction;
    private String encryptedContent;
    private boolean expanded;
    private String extra;
    private String extraData;
    private String fileId;
    private boolean forwarding;
    private String imageLink;
    private boolean inProgress;
    private int index;
    private String link;
    private String linkTitle;
    private int listPosition;
    private ArrayList<TagMocha> listTag;
    private String lixiId;
    private String lixiRequestId;
    private int lixiState;
    private long mediaId;
    private String mediaInfo;
    private int mediaType;
    private int messageKind;
    private int openState;
    private String ownerId;
    private String partner;
    private int pinAction;
    private long pinType;
    private boolean pointReceived;
    private String pollId;
    private String pollOption;
    private int position;
    private boolean quote;
    private String quoteContent;
    private int readState;
    private String replyTo;
    private String roomCode;
    private int scrollOffset;
    private boolean sendPending;
    private int sendState;
    private String sender;
    private String shareKey;
    private String shareMessage;
    private boolean silent;
    private String sourceId;
    private String stickerId;
    private String textTag;
    private int threadType;
    private String thumbnail;
    private String videoPath;
    private int voteCount;

    public ChatMessage() {
        type = MessageType.text;
        direction = MessageDirection.send;
    }

    /**
     * A new message of the given type in a thread of threadType (kept as the chat mode).
     */
    public ChatMessage(int threadType, MessageType type) {
        this();
        this.chatMode = threadType;
        this.type = type;
    }

    /** The thread of this message, looked up in memory by its id. */
    public ThreadModel getThread() {
        return ApplicationController.getInstance().getMessageBusiness().findThreadById(threadId);
    }

    public boolean isTextMessage() {
        return MessageType.isTextLike(type);
    }

    public boolean isFileMessage() {
        return MessageType.isFile(type);
    }

    /** Kind code of the outgoing packet (1 transfer, 3 action message). */
    public void setMessageType(int messageKind) {
        setMessageKind(messageKind);
    }

    public void setMessageType(MessageDirection direction) {
        setDirection(direction);
    }

    public void setReceive(long receive) {
        this.receive = (int) receive;
    }

    /**
     * Whether the row may show a time label above it: system messages never do, other messages
     * do once they have a real time (not the pending -2).
     */
    public boolean needsTimeLabel() {
        return !MessageType.isSystemMessage(type) && time > 0;
    }

    /**
     * The song or video this message carries: the one set on it, else the one in its media JSON,
     * else the song with the message's file id from the music cache.
     */
    public MediaModel getMediaModel(StrangerMusicManager musicManager) {
        if (media == null && !TextUtils.isEmpty(mediaJson)) {
            try {
                media = ApplicationController.getInstance().getGson().fromJson(mediaJson, MediaModel.class);
            } catch (RuntimeException e) {
                media = null;
            }
        }
        if (media == null && musicManager != null && !TextUtils.isEmpty(fileIdNew)) {
            media = musicManager.getMediaById(fileIdNew);
        }
        return media;
    }

    public MediaModel toMediaModel(StrangerMusicManager musicManager) {
        return getMediaModel(musicManager);
    }

    public void setMessageType(MessageType type) {
        setType(type);
    }

    public void setAcceptedState(int acceptedState) {
        this.acceptedState = acceptedState;
    }

    public String getAddress() {
        return address;
    }

    public String getAlternativeContent() {
        return alternativeContent;
    }

    public String getBody() {
        return getContent();
    }

    public void setConfirmState(int confirmState) {
        this.confirmState = confirmState;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public String getEncryptedContent() {
        return encryptedContent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getExtra() {
        return extra;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setForwarding(boolean forwarding) {
        this.forwarding = forwarding;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLink() {
        return link;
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

    public String getLixiRequestId() {
        return lixiRequestId;
    }

    public int getLixiState() {
        return lixiState;
    }

    public long getMediaId() {
        return mediaId;
    }

    public String getMediaInfo() {
        return mediaInfo;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMessageKind(int messageKind) {
        this.messageKind = messageKind;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPartner() {
        return partner;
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

    public boolean isQuote() {
        return quote;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public int getScrollOffset() {
        return scrollOffset;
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

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setTextTag(String textTag) {
        this.textTag = textTag;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getVoteCount() {
        return voteCount;
    }
}
