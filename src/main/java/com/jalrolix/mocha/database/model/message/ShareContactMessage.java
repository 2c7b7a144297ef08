/*
 * Builds an outgoing shared-contact message. messageDesc becomes the body and messageIdentifire
 * becomes the content-provide value, stamped with send direction, status 1, duration 7 and the
 * current time.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.message.MessageConstants;

import java.util.Date;

public class ShareContactMessage extends ChatMessage {
    /**
     * The description comes before the identifier here, which is the reverse of their order in
     * FileMessage's first constructor.
     */
    public ShareContactMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, String messageDesc, String messageIdentifire) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.shareContact);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setBody(messageDesc);
        setStatus(1);
        setDuration(7);
        setMessageType(MessageConstants.MessageType.shareContact);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
        setContentProvide(messageIdentifire);
    }
}
