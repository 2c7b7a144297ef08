/*
 * Builds an outgoing text ChatMessage that is marked as forwarded. The thread, addresses, content
 * and packet id come from the caller, and the constructor fills in the direction, the time and the
 * fixed status and duration.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.message.MessageConstants;

import java.util.Date;

public class ForwardMessage extends ChatMessage {
    /**
     * Outgoing text that forwards the content of another message, under the packet id given.
     */
    public ForwardMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, String content, String packetId) {
        // threadModel is used here first, so a null threadModel throws before any field is set.
        super(threadModel.getThreadType(), MessageConstants.MessageType.text);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setContent(content);
        // The packet id is taken as given and is not generated here.
        setPacketId(packetId);
        setForwarded(true);
        setStatus(1);
        setDuration(6);
        setDirection(MessageConstants.MessageDirection.send);
        // Sets the current wall-clock time, in milliseconds since the epoch.
        setTime(new Date().getTime());
    }
}
