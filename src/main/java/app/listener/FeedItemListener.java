/*
 * Callbacks a chat message list raises to its host for taps, long presses and state changes on
 * single messages. Most methods receive the ChatMessage concerned, some with the View touched or a
 * media, sticker, reply or text detail. A nested LoadAllCallback carries load notifications
 * separately. Implementers must supply every method, since none has a default body.
 */
package app.listener;

import android.view.View;

import app.model.message.MessageConstants.ChatSyncAction;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.message.ReplyMessage;

public interface FeedItemListener {

    /**
     * Receives the View acted on together with its message, so one method can serve several
     * controls in a row.
     */
    void onViewAction(View view, ChatMessage item);
    void onGreetingStickerClick(StickerItem item);

    /**
     * Receives the ReplyMessage itself, not the ChatMessage that contains it.
     */
    void onReplyMessageClick(ReplyMessage replyMessage);

    void onItemSelected(ChatMessage data);

    /**
     * Receives both the message and the MediaModel chosen from it.
     */
    void onCrbtGiftClick(ChatMessage message, MediaModel data );
    void onDeepLinkClick(ChatMessage item, String value);
    void onVideoContentClick(ChatMessage item, View view);
    /**
     * Carries a ChatSyncAction value from MessageConstants alongside the message.
     */
    void onItemTypeSelected(ChatMessage message, ChatSyncAction messageListType);
    void onFileClick(ChatMessage item, boolean isFile);

    /**
     * A friend's avatar was tapped: their phone number and name.
     */
    void onFriendAvatarClick(String phone, String name);
    /**
     * Unlike most methods here, this one gets no ChatMessage, only the text and an int type.
     * SmartTextClickListener declares the same signature.
     */
    void onSmartTextClick(String text, int type);

    void onOpenLixiClick(ChatMessage data);
    /**
     * Passes the specific MediaModel long-pressed, alongside its message.
     */
    void onMediaLongClick(ChatMessage msg, MediaModel item);
    void onWebLinkClick(ChatMessage message, String contentText);
    void onItemLongClickView(ChatMessage item, View view);
    /**
     * The boolean is the message's new checked state.
     */
    void onItemCheckToggled(ChatMessage item, boolean selected);

    /**
     * A nested interface is implicitly static, so implementing FeedItemListener does not require
     * LoadAllCallback.
     */
    interface LoadAllCallback {
        void onLoadAllDone();
        void onStartLoadData();
    }

    void onItemDelete(ChatMessage item);
    void onStickerClick(ChatMessage item, View view);

    /**
     * A poll's detail button was tapped. Both callers pass false for the flag, which is not read.
     */
    void onPollDetailClick(ChatMessage selectedMessage, boolean isLocked);
    void onVoicemailClick(ChatMessage item);
    void onLoveReactionClick(ChatMessage data, View view);

    void onFakeMoClick(ChatMessage message);
    void onUpointAgreeClick(ChatMessage message);
    void onItemHide(ChatMessage selectedMessage);
    void onMessageLongClick(ChatMessage selectedMessage);
    void onSendLixiClick(ChatMessage selectedMessage);
    void onItemUnfollow(ChatMessage selectedMessage);
    void onItemMute(ChatMessage selectedMessage);
    void onImageMessageClick(ChatMessage selectedMessage);
    void onItemPin(ChatMessage selectedMessage);
    void onAcceptInviteMusicClick(ChatMessage selectedMessage);

    void onReinviteMusicClick(ChatMessage item);

    void onFollowRoomClick(ChatMessage item);

    void onCallBackClick(ChatMessage item);

    void onCancelInviteMusicClick(ChatMessage data);

    /**
     * Takes no message, so it concerns the list as a whole.
     */
    void onRefreshItems();

    void onItemRetry(ChatMessage finalMsg);

    void onSenderInfoClick(ChatMessage item);
    void onAcceptMusicGroupClick(ChatMessage item);
    void onShareFacebookClick(ChatMessage item);

    void onItemExpand(ChatMessage item);

    void onSenderClick(ChatMessage item);
}
