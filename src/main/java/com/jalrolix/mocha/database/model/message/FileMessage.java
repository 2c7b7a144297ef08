/*
 * Builds outgoing file chat messages for a thread, stamping sender, receiver, thread id, send
 * direction, status 1, duration 7 and the current time. The message type is passed to the super
 * constructor and set again afterwards. The two constructors send their string arguments to
 * different fields, so callers must pick the one whose mapping they expect.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.FileUtils;

import app.model.message.MessageConstants;

import java.util.Date;

public class FileMessage extends ChatMessage {
    /**
     * Size is read from the file at filePath. messageDesc becomes the content-provide value and
     * messageIdentifire becomes the file name.
     */
    public FileMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, String filePath, String messageIdentifire, String messageDesc) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.file);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setContentProvide(messageDesc);
        setMediaUrl(filePath);
        // The long size is cast to int, so only the low 32 bits survive. A file larger than
        // Integer.MAX_VALUE bytes yields a wrong or negative size.
        setSize((int) FileUtils.getFileSize(filePath));
        setDuration(7);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
        setStatus(1);
        setMessageType(MessageConstants.MessageType.file);
        setFileName(messageIdentifire);
    }

    /**
     * Unlike the first constructor, this one sets no media URL and takes the size from the caller.
     * messageIdentifire goes to content-provide and filePath goes to the file name.
     */
    public FileMessage(ThreadModel threadModel, String senderAddress, String receiverAddress,
            long filesize, String filePath, String messageIdentifire) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.file);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setContentProvide(messageIdentifire);
        setSize((int) filesize);
        setDuration(7);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
        setStatus(1);
        setMessageType(MessageConstants.MessageType.file);
        setFileName(filePath);
    }

}
