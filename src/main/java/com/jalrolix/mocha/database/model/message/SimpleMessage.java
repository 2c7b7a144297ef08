/*
 * Builds a bare outgoing message with sender, receiver, thread id, send direction and the current
 * time. It calls the no-argument super constructor, so thread type, message type and body are left
 * to the caller.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.message.MessageConstants;

import java.util.Date;

public class SimpleMessage extends ChatMessage {
    public SimpleMessage(ThreadModel threadModel, String senderAddress, String receiverAddress) {
        super();
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setStatus(1);
        // Receive and size are both fixed at 1 here, which the typed builders do not do.
        setReceive(1);
        setDuration(7);
        setDirection(MessageConstants.MessageDirection.send);
        setSize(1);
        setTime(new Date().getTime());
    }

}
