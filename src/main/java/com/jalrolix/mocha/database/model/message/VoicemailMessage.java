/*
 * Builds an outgoing voicemail message. filePath becomes the media URL, duration the VM duration
 * and messageIdentifire the content-provide value.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.message.MessageConstants;

import java.util.Date;

public class VoicemailMessage extends ChatMessage {
    public VoicemailMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, String filePath, int duration, String messageIdentifire) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.voicemail);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setMediaUrl(filePath);
        // The recording length goes to setVMduration, separate from setDuration, which gets the
        // fixed 7 below. No size is set for voicemail.
        setVMduration(duration);
        setContentProvide(messageIdentifire);
        setStatus(1);
        setDuration(7);
        setMessageType(MessageConstants.MessageType.voicemail);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());

    }
}
