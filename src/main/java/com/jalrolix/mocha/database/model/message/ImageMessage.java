/*
 * Builds an outgoing image message for a thread. It stores the path as the media URL and uses a
 * dimension value taken from the image as its content-provide field.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.DimensionUtils;

import app.model.message.MessageConstants;

import java.util.Date;

public class ImageMessage extends ChatMessage {
    public ImageMessage(ThreadModel threadModel, String senderAddress, String receiverAddress, String filePath) {
        super(threadModel.getThreadType(), MessageConstants.MessageType.image);
        setSender(senderAddress);
        setReceiver(receiverAddress);
        setThreadId(threadModel.getId());
        setMediaUrl(filePath);
        setDuration(7);
        setMessageType(MessageConstants.MessageType.image);
        setDirection(MessageConstants.MessageDirection.send);
        setTime(new Date().getTime());
        setStatus(1);
        // This runs after every setter above and reads the inherited getFilePath(). The filePath
        // argument itself is not read here.
        setContentProvide(DimensionUtils.getImageDimension(getFilePath()));
    }
}
