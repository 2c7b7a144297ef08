package app.call;

import android.text.TextUtils;

import org.jivesoftware.smack.x.z;

import app.network.xmpp.XmppManager;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

/**
 * The entry of received chat messages: each one goes to its thread by chat type (one-to-one,
 * group, official account, room), and MessageHandler turns it into a stored message.
 */
public class MessageProcessor {
    private static final String TAG = "MessageProcessor";
    private final MessageBusiness messageBusiness;
    private final ApplicationController app;

    public MessageProcessor(MessageBusiness messageBusiness, ApplicationController app) {
        this.messageBusiness = messageBusiness;
        this.app = app;
    }

    /** Hands a received message to the handler of its chat type (a message with no type is one-to-one). */
    public void process(ApplicationController application, z message) {
        z.c_2 type = message.d1();
        if (type == z.c_2.groupchat) {
            processIncomingGroupMessage(application, message);
        } else if (type == z.c_2.offical) {
            processIncomingOfficialMessage(application, message);
        } else if (type == z.c_2.roomchat) {
            processIncomingRoomMessage(application, message);
        } else {
            processIncomingChatMessage(application, message);
        }
    }

    /** A message of the chat screen's action with the conversation's source number: sends it there. */
    public void process(ChatMessage message, BaseSlidingFragmentActivity activity, ThreadModel thread, String actionSource) {
        if (message == null || TextUtils.isEmpty(actionSource)) return;
        messageBusiness.sendMessageToNumber(activity, actionSource, message);
    }

    public void processIncomingChatMessage(ApplicationController application, z message) {
        messageBusiness.onMessageReceived(application, message);
    }

    /** A group message: from the group's id, sent by the member H0(). */
    public void processIncomingGroupMessage(ApplicationController application, z message) {
        String groupId = localPart(message.d());
        if (TextUtils.isEmpty(groupId)) return;
        ThreadModel thread = messageBusiness.getOrCreateGroupThread(groupId);
        if (thread == null) return;
        String sender = message.H0();
        if (TextUtils.isEmpty(sender)) sender = groupId;
        // a group echoes the member's own messages: those are already stored
        if (sender.equals(application.getAccountManager().getJidNumber())) return;
        if (messageBusiness.isDuplicatePacket(message.e())) return;
        messageBusiness.getMessageHandler().processIncomingMessage(application, message, sender, thread);
    }

    /** A message of an official account, whose thread is made when it is the first one. */
    public void processIncomingOfficialMessage(ApplicationController application, z message) {
        String serverId = localPart(message.d());
        if (TextUtils.isEmpty(serverId)) return;
        String name = message.field(XmppManager.MessageFields.NAME);
        ThreadModel thread = messageBusiness.getOrCreateOaThread(serverId, TextUtils.isEmpty(name) ? serverId : name,
                message.attribute("subtype"), 0, 0);
        if (thread == null) return;
        if (messageBusiness.isDuplicatePacket(message.e())) return;
        messageBusiness.getMessageHandler().processIncomingMessage(application, message, serverId, thread);
    }

    /** A message in a room: kept only while this account is in the room. */
    public void processIncomingRoomMessage(ApplicationController application, z message) {
        String roomId = localPart(message.d());
        ThreadModel thread = messageBusiness.findRoomThread(roomId);
        if (thread == null) {
            Logger.info(TAG, "message of a room not joined: " + roomId);
            return;
        }
        if (messageBusiness.isDuplicatePacket(message.e())) return;
        String sender = TextUtils.isEmpty(message.H0()) ? roomId : message.H0();
        messageBusiness.getMessageHandler().processIncomingMessage(application, message, sender, thread);
    }

    private static String localPart(String jid) {
        return jid == null ? null : jid.split("@")[0].trim();
    }
}
