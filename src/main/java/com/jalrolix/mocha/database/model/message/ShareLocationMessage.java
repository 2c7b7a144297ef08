/*
 * Builds an outgoing location-share message for a thread. messageMedia goes to the media URL,
 * messageResourceUrl to the resource URL and messageDesc to the body. Sender, receiver, thread id,
 * status 1, duration 7, send direction and the current time are stamped as in ShareContactMessage.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.message.MessageConstants;

import java.util.Date;

public class ShareLocationMessage extends ChatMessage {

        public ShareLocationMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, String messageDesc,  String messageMedia, String messageResourceUrl) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.shareLocation);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setMediaUrl(messageMedia);
        setResourceUrl(messageResourceUrl);
        setBody(messageDesc);
        setStatus(1);
        setDuration(7);
        setMessageType(MessageConstants.MessageType.shareLocation);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
    }
}
