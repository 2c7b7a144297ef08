package app.listener;

import android.view.View;

import app.model.message.MessageConstants.ChatSyncAction;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.message.ReplyMessage;

/**
 * There are no default methods, so implementers must write every callback below, even unused ones.
 */
public interface FeedItemListener {

    void onViewAction(View view, ChatMessage item);
    void onPhotoSelected(StickerItem item);

    void onSelectionChanged(ReplyMessage replyMessage);

    void onItemSelected(ChatMessage data);

    void onMediaSelected(ChatMessage message, MediaModel data );
    void onItemTextSelected(ChatMessage item, String value);
    void onItemViewAction(ChatMessage item, View view);
    void onItemTypeSelected(ChatMessage message, ChatSyncAction messageListType);
    void onItemToggled(ChatMessage item, boolean select);

    /**
     * Both indices arrive as Strings, not ints, and must be parsed before use as numbers.
     */
    void onPairSelected(String indexNew, String indexOld);
    void onSmartTextClick(String text, int type);

    void onItemLongClick(ChatMessage data);
    void onMediaLongClick(ChatMessage msg, MediaModel item);
    void onItemTextAction(ChatMessage message, String contentText);
    void onItemLongClickView(ChatMessage item, View view);
    void onItemCheckToggled(ChatMessage item, boolean selected);

    /**
     * A nested interface is implicitly static, so implementing FeedItemListener does not require
     * SelectionCallback.
     */
    interface SelectionCallback {
        void onLoadAllDone();
        void onStartLoadData();
    }

    void onItemDelete(ChatMessage item);
    void onItemDeleteView(ChatMessage item, View view);

    /**
     * Lock state uses one callback with a flag, while follow, mute and pin each use separate
     * paired callbacks.
     */
    void onItemLocked(ChatMessage selectedMessage, boolean isLocked);
    void onItemShare(ChatMessage item);
    void onItemShareView(ChatMessage data, View view);

    void onItemReport(ChatMessage message);
    void onItemSave(ChatMessage message);
    void onItemHide(ChatMessage selectedMessage);
    void onItemBlock(ChatMessage selectedMessage);
    void onItemFollow(ChatMessage selectedMessage);
    void onItemUnfollow(ChatMessage selectedMessage);
    void onItemMute(ChatMessage selectedMessage);
    void onItemUnmute(ChatMessage selectedMessage);
    void onItemPin(ChatMessage selectedMessage);
    void onItemUnpin(ChatMessage selectedMessage);

    void onItemEdit(ChatMessage item);

    void onItemCopy(ChatMessage item);

    void onItemForward(ChatMessage item);

    void onItemOpen(ChatMessage data);

    void onRefreshItems();

    void onItemRetry(ChatMessage finalMsg);

    void onItemCancel(ChatMessage item);
    void onItemConfirm(ChatMessage item);
    void onItemDismiss(ChatMessage item);

    void onItemExpand(ChatMessage item);

    void onItemCollapse(ChatMessage item);
}
