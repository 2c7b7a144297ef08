/*
 * Builds an outgoing voice-sticker message from a sticker item id and a second int, directMess.
 * The item id is stored three times: as content-provide text, as sticker id text and as the
 * sticker item id. directMess is stored twice: as the receive value and as the collection id text.
 */
package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.message.MessageConstants;

import java.util.Date;

public class VoiceStickerMessage extends ChatMessage {
    public VoiceStickerMessage(ThreadModel threadModel, String senderAddress, String receiverAddress,  int stickerItemId, int directMess) {
            super(threadModel.getThreadType(), MessageConstants.MessageType.voiceSticker);
            setSender(senderAddress);
            setReceiver(receiverAddress);
            setThreadId(threadModel.getId());
            setContentProvide(String.valueOf(stickerItemId));
            setReceive(directMess);
            // the sticker's id, then its collection's id
            setStickerId(String.valueOf(stickerItemId));
            setStickerItemId(stickerItemId);
            setStickerCollectionId(String.valueOf(directMess));
            setStatus(1);
            setDuration(6);
            setMessageType(MessageConstants.MessageType.voiceSticker);
            setDirection(MessageConstants.MessageDirection.send);
            setTime(new Date().getTime());
            // Set last, to false. Nothing in this constructor sets it to true.
            setIsvoiceSticker(false);
        }
}
