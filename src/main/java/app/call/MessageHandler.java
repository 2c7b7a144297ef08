package app.call;

import android.text.TextUtils;

import org.jivesoftware.smack.x.z;

import app.model.message.MessageConstants;
import app.network.xmpp.XmppManager.MessageFields;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.TextHelper;

/**
 * Turns a received message into a stored chat message of its thread (the fields XmppManager
 * writes: body, type, file, media and reply data), and takes an SMS of a one-to-one partner into
 * that partner's thread.
 */
public class MessageHandler {
    private final MessageBusiness messageBusiness;
    private final ApplicationController app;

    public MessageHandler(MessageBusiness messageBusiness, ApplicationController app) {
        this.messageBusiness = messageBusiness;
        this.app = app;
    }

    /** Builds the chat message of the packet from number and stores it in the thread, with its notification. */
    public void processIncomingMessage(ApplicationController application, z packet, String number, ThreadModel thread) {
        ChatMessage message = createMessageFromPacket(packet, thread.getId(), thread.getThreadType(),
                app.getAccountManager().getJidNumber(), packet.Q0());
        message.setSender(number);
        messageBusiness.handleNewMessage(application, thread, message, thread.getThreadType());
    }

    /**
     * The chat message a received packet carries, for a thread: its id, type (the subtype text, or
     * the subtype given), body, time, and the file, media and reply fields XmppManager writes.
     */
    public ChatMessage createMessageFromPacket(z packet, int threadId, int threadType, String myNumber, z.b_2 subtype) {
        String from = packet.d() == null ? null : packet.d().split("@")[0].trim();
        String sender = (threadType == 1 || threadType == 3) && !TextUtils.isEmpty(packet.H0()) ? packet.H0() : from;
        ChatMessage message = messageBusiness.createReceivedMessage(threadId, sender, myNumber,
                packet.field(MessageFields.BODY));
        message.setPacketId(packet.e());
        message.setThreadType(threadType);
        String type = packet.attribute("subtype");
        if (TextUtils.isEmpty(type) && subtype != null) type = subtype.name();
        message.setMessageType(TextUtils.isEmpty(type) ? MessageConstants.MessageType.text
                : MessageConstants.MessageType.parse(type));
        long time = TextHelper.parseLong(packet.field(MessageFields.TIME), 0);
        if (time > 0) message.setTime(time);
        String value;
        if ((value = packet.field(MessageFields.FILE_ID)) != null) message.setFileId(value);
        if ((value = packet.field(MessageFields.FILE_NAME)) != null) message.setFileName(value);
        if ((value = packet.field(MessageFields.FILE_SIZE)) != null) message.setFileSize(TextHelper.parseInt(value, 0));
        if ((value = packet.field(MessageFields.FILE_TYPE)) != null) message.setFileType(value);
        if ((value = packet.field(MessageFields.DURATION)) != null) message.setDuration(TextHelper.parseInt(value, 0));
        if ((value = packet.field(MessageFields.RATIO)) != null) message.setImageRatio(value);
        if ((value = packet.field(MessageFields.MEDIA_URL)) != null) message.setMediaUrl(value);
        if ((value = packet.field(MessageFields.RESOURCE_URL)) != null) message.setResourceUrl(value);
        if ((value = packet.field(MessageFields.IMAGE_URL)) != null) message.setImageUrl(value);
        if ((value = packet.field(MessageFields.THUMB)) != null) message.setThumbnail(value);
        if ((value = packet.field(MessageFields.LINK)) != null) message.setLink(value);
        if ((value = packet.field(MessageFields.DESCRIPTION)) != null) message.setDescription(value);
        if ((value = packet.field(MessageFields.EXTRA)) != null) message.setExtraContent(value);
        if ((value = packet.field(MessageFields.REPLY)) != null) message.setReplyDetail(value);
        if ((value = packet.field(MessageFields.TAGS)) != null) message.setTagContent(value);
        // a pin: its action as the pin action, the kind of what it pins as the size
        if ((value = packet.field(MessageFields.ACTION)) != null) message.setPinAction(TextHelper.parseInt(value, 0));
        if ((value = packet.field(MessageFields.TARGET_TYPE)) != null) message.setSize(TextHelper.parseInt(value, 0));
        return message;
    }

    /**
     * An SMS from a number: when a one-to-one thread with that number exists, the text goes into it
     * as a received message and true is returned; otherwise false.
     */
    public boolean matches(String number, String body) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(body)) return false;
        ThreadModel thread = messageBusiness.findThreadByNumber(number);
        if (thread == null || thread.getThreadType() != 0) return false;
        ChatMessage message = messageBusiness.createReceivedMessage(thread.getId(), number,
                app.getAccountManager().getJidNumber(), body);
        message.setThreadType(0);
        messageBusiness.handleNewMessage(app, thread, message, 0);
        return true;
    }
}
