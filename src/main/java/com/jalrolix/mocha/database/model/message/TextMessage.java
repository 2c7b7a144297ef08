/*
 * Builds an outgoing text message whose body is messageDesc, stamped with sender, receiver, thread
 * id, status 1, send direction and the current time.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.message.MessageConstants;

import java.util.Date;

public class TextMessage extends ChatMessage {
    public TextMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, String messageDesc) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.text);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setBody(messageDesc);
        setStatus(1);
        // Duration is 6 here, as in TransferMoneyMessage and VoiceStickerMessage, while the file,
        // image and video builders use 7.
        setDuration(6);
        setMessageType(MessageConstants.MessageType.text);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
    }
}
