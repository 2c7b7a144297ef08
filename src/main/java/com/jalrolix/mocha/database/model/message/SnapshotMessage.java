package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ThreadSnapshot;

import app.model.message.MessageConstants;

import java.util.Date;

public class SnapshotMessage extends ChatMessage {
    /**
     * Outgoing lixi (money gift) of a ThreadSnapshot: its wish as the text, the amount, the
     * transaction id as the request id and the server's lixi id.
     */
    public SnapshotMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, ThreadSnapshot lixi) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.lixi);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setContent(lixi.getName());
        setAmount(String.valueOf(lixi.getTime()));
        setLixiRequestId(lixi.getPath());
        setLixiId(lixi.getServerId());
        setStatus(1);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
    }
}
