/*
 * Builds outgoing money-transfer messages for a thread. Both constructors put messageDesc in the
 * body, messageIdentifire in the resource URL and filePath in the media URL, with status 1,
 * duration 6, send direction and the current time. The longer constructor also records a transfer
 * id and an amount flag.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.message.MessageConstants;

import java.util.Date;

public class TransferMoneyMessage extends ChatMessage {
    public TransferMoneyMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, String messageDesc, String messageIdentifire, String filePath) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.transfer_umoney);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setBody(messageDesc);
        setResourceUrl(messageIdentifire);
        setMediaUrl(filePath);
        setStatus(1);
        setDuration(6);
        setMessageType(MessageConstants.MessageType.transfer_umoney);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
    }

    /**
     * Sets two values the first constructor leaves alone. transferId goes to content-provide, and
     * isEnoughAmount is stored through setSize, so reading the size of such a message returns that
     * flag.
     */
    public TransferMoneyMessage(ThreadModel threadModel, String senderAddress, String receiverAddress,
            String messageDesc, String messageIdentifire, String filePath, String transferId, int isEnoughAmount) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.transfer_umoney);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setBody(messageDesc);
        setContentProvide(transferId);
        setResourceUrl(messageIdentifire);
        setMediaUrl(filePath);
        setSize(isEnoughAmount);
        setStatus(1);
        setDuration(6);
        setMessageType(MessageConstants.MessageType.transfer_umoney);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
    }
}
