/*
 * Builds an outgoing video-share message from a local path, clip length, identifier, size,
 * description and resource URL. It is stamped with send direction, status 1 and the current time.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.message.MessageConstants;

import java.util.Date;

public class ShareVideoMessage extends ChatMessage {
    public ShareVideoMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, String filePath, int duration, String messageIdentifire,
            int filesize, String messageDesc, String messageResourceUrl) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.shareVideo);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setMediaUrl(filePath);
        // The clip length goes to setVMduration. setDuration below always gets the constant 7,
        // whatever the clip's length.
        setVMduration(duration);
        setContentProvide(messageIdentifire);
        setSize(filesize);
        setStatus(1);
        setDuration(7);
        setMessageType(MessageConstants.MessageType.shareVideo);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
        setResourceUrl(messageResourceUrl);
        // The description goes through setDescription rather than setBody, unlike the contact and
        // location builders.
        setDescription(messageDesc);
    }
}
