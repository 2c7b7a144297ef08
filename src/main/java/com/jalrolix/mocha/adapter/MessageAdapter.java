/*
 * Renders a chat conversation in a list view. getItemViewType turns each ChatMessage's type, and
 * for music invites its invite status, into a numeric code, and getView uses that code to create
 * or reuse the matching MessageHolder subclass. Before binding, getView compares the message with
 * its neighbours to decide whether the holder shows a time label, the sender name, a marker for
 * the first outgoing message after an incoming one, and a last-in-thread flag. The message list is
 * shared by reference with the caller, and addMessage appends to it while skipping ids already
 * present.
 */
package com.jalrolix.mocha.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.listener.FeedItemListener;
import app.listener.SmartTextClickListener;
import app.model.message.MessageConstants;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.holder.message.BankPlusReceivedHolder;
import com.jalrolix.mocha.holder.message.CallHolder;
import com.jalrolix.mocha.holder.message.CrbtGiftHolder;
import com.jalrolix.mocha.holder.message.DeepLinkReceivedHolder;
import com.jalrolix.mocha.holder.message.FileFullReceivedHolder;
import com.jalrolix.mocha.holder.message.FileReceivedHolder;
import com.jalrolix.mocha.holder.message.ImageReceivedHolder;
import com.jalrolix.mocha.holder.message.InviteMusicHolder;
import com.jalrolix.mocha.holder.message.MessageHolder;
import com.jalrolix.mocha.holder.message.MusicInviteHolder;
import com.jalrolix.mocha.holder.message.MusicShareReceivedHolder;
import com.jalrolix.mocha.holder.message.SearchRankHolder;
import com.jalrolix.mocha.holder.message.ShareContactHolder;
import com.jalrolix.mocha.holder.message.ShareLocationHolder;
import com.jalrolix.mocha.holder.message.StickerGreetingHolder;
import com.jalrolix.mocha.holder.message.TextMessageHolder;
import com.jalrolix.mocha.holder.message.UpointReceivedHolder;
import com.jalrolix.mocha.holder.message.VideoMessageHolder;
import com.jalrolix.mocha.holder.message.VoicemailReceivedHolder;
import com.jalrolix.mocha.holder.message.VoiceStickerReceivedHolder;

import c.g.b.menu.Logger;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    private static final String TAG = MessageAdapter.class.getSimpleName();
    /**
     * Held by reference, so changes made through setMessages or addMessage are what getCount and
     * getView see next; a null list makes both throw.
     */
    private ArrayList<ChatMessage> messages;
    private LayoutInflater inflater;
    private ApplicationController appController;
    private SmartTextClickListener threadListener;
    /**
     * Given to every holder through setListener in getView, and also passed to the constructors of
     * several holder types.
     */
    private FeedItemListener listener;

    public MessageAdapter(ApplicationController appController, ArrayList<ChatMessage> items, FeedItemListener itemListener){
        this.appController = appController;
        this.messages = items;
        this.listener = itemListener;
        inflater = LayoutInflater.from(appController);
    }

    public void setMessages(ArrayList<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // Codes are not consecutive and some types share one: text and watch_video both give 1,
        // voiceSticker and gift give 11, and notification-like types share 12 with the fallback.
        // Every code returned here needs a case in getView's switch, or getView throws.
        ChatMessage message = getItem(position);
        MessageConstants.MessageType type = message.getMessageType();

        if (type == MessageConstants.MessageType.text) {
            return 1;
        }else if (type == MessageConstants.MessageType.voicemail){
            return 3;
        }else if (type == MessageConstants.MessageType.file){
            return 38;
        }else if (type == MessageConstants.MessageType.image){
            return 5;
        }else if (type == MessageConstants.MessageType.shareContact){
            return 7;
        }else if (type == MessageConstants.MessageType.shareVideo){
            return 9;
        }else if (type == MessageConstants.MessageType.voiceSticker){
            return 11;
        }else if (type == MessageConstants.MessageType.inviteShareMusic){
            // An invite whose status is 0 uses code 12, the same holder as notifications; any
            // other status uses the invite holder under code 15.
            if(message.getInviteStatus() == 0){
                return 12;
            }
            return 15;
        }else if (type == MessageConstants.MessageType.actionShareMusic){
            return 17;
        }else if (type == MessageConstants.MessageType.notification
                || type == MessageConstants.MessageType.notification_fake_mo
                || type == MessageConstants.MessageType.poll_action){
            // Notifications, fake notifications and poll actions all map to code 12.
            return 12;
        }else if (type == MessageConstants.MessageType.voiceSticker){
            return 11;
        }else if (type == MessageConstants.MessageType.greeting_voicesticker){
            return 20;
        }else if (type == MessageConstants.MessageType.shareLocation){
            return 18;
        }
        else if (type == MessageConstants.MessageType.transfer_umoney){
            return 24;
        }
        else if (type == MessageConstants.MessageType.event_follow_room
                || type == MessageConstants.MessageType.fake_mo
                || type == MessageConstants.MessageType.poll_create){
            return 25;
        }
        else if (type == MessageConstants.MessageType.restore){
            return 22;
        }
        else if (type == MessageConstants.MessageType.crbt_gift){
            return 27;
        }
        else if (type == MessageConstants.MessageType.deep_link || type == MessageConstants.MessageType.luckywheel_help){
            return 28;
        }
        else if (type == MessageConstants.MessageType.gift){
            return 11;
        }
        else if (type == MessageConstants.MessageType.image_link){
            return 29;
        }
        else if (type == MessageConstants.MessageType.call
             || type == MessageConstants.MessageType.talk_stranger
         ) {
            return 32;
        }
        else if (type == MessageConstants.MessageType.watch_video){
            return 1;
        }
        else if (type == MessageConstants.MessageType.bank_plus){
            return 36;
        }
        // Any type not matched above falls back to code 12 and is drawn by MusicInviteHolder.
        return 12;
    }

    @Override
    public int getViewTypeCount() {
        // Android's list view needs every value from getItemViewType to lie below this count; the
        // largest code returned here is 38, which is below 43.
        return 43;
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id does not tell one message from another.
        return 0;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = getItem(position);
        // The list view hands back only a convertView made for the same view type, so the tag of a
        // recycled view matches the cast in its case.
        int type = getItemViewType(position);
        MessageHolder holder;

        switch (type) {
            case 1:
                // Every case follows one pattern: with no recycled view it builds the holder and
                // lets inflateView create the row, and otherwise it takes the holder from the
                // recycled view's tag.
                if (convertView == null) {
                    holder = new TextMessageHolder(appController, threadListener, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextMessageHolder) convertView.getTag();
                }
                break;
            // Restored messages (code 22) use TextMessageHolder without the extra true argument
            // that code 1 passes.
            case 22:
                if (convertView == null) {
                    holder = new TextMessageHolder(appController, threadListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextMessageHolder) convertView.getTag();
                }
                break;
            case 3:
                if (convertView == null) {
                    holder = new VoicemailReceivedHolder(appController, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VoicemailReceivedHolder) convertView.getTag();
                }
                break;
            case 38:
                if (convertView == null) {
                    holder = new FileReceivedHolder(appController, threadListener, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (FileReceivedHolder) convertView.getTag();
                }
                break;
            case 5:
                if (convertView == null) {
                    holder = new ImageReceivedHolder(appController, threadListener, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ImageReceivedHolder) convertView.getTag();
                }
                break;
            case 7:
                if (convertView == null) {
                    holder = new ShareContactHolder(appController, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareContactHolder) convertView.getTag();
                }
                break;
            case 9:
                if (convertView == null) {
                    holder = new VideoMessageHolder(appController, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VideoMessageHolder) convertView.getTag();
                }
                break;
            case 11:
                if (convertView == null) {
                    holder = new VoiceStickerReceivedHolder(appController, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VoiceStickerReceivedHolder) convertView.getTag();
                }
                break;
            // Code 12 covers pending music invites, notifications, poll actions and every unmapped
            // type.
            case 12:
                if (convertView == null) {
                    holder = new MusicInviteHolder(appController, threadListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (MusicInviteHolder)convertView.getTag();
                }
                break;
            case 15:
                if (convertView == null) {
                    holder = new InviteMusicHolder(appController,listener, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (InviteMusicHolder)convertView.getTag();
                }
                break;
            case 17:
                if (convertView == null) {
                    holder = new MusicShareReceivedHolder(appController,listener, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (MusicShareReceivedHolder)convertView.getTag();
                }
                break;
            case 18:
                if (convertView == null) {
                    holder = new ShareLocationHolder(appController,listener, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareLocationHolder)convertView.getTag();
                }
                break;
            case 20:
                if (convertView == null) {
                    holder = new StickerGreetingHolder(appController,listener, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (StickerGreetingHolder)convertView.getTag();
                }
                break;
            case 24:
                if (convertView == null) {
                    holder = new UpointReceivedHolder(appController, threadListener,true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (UpointReceivedHolder)convertView.getTag();
                }
                break;
            case 25:
                if (convertView == null) {
                    holder = new SearchRankHolder(appController, listener,true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (SearchRankHolder)convertView.getTag();
                }
                break;
            case 27:
                if (convertView == null) {
                    holder = new CrbtGiftHolder(appController, listener,true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (CrbtGiftHolder)convertView.getTag();
                }
                break;
            case 28:
                if (convertView == null) {
                    holder = new DeepLinkReceivedHolder(appController, listener,true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (DeepLinkReceivedHolder)convertView.getTag();
                }
                break;
            case 29:
                if (convertView == null) {
                    holder = new FileFullReceivedHolder(appController, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (FileFullReceivedHolder)convertView.getTag();
                }
                break;
            case 32:
                if (convertView == null) {
                    holder = new CallHolder(appController, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (CallHolder)convertView.getTag();
                }
                break;
            case 36:
                if (convertView == null) {
                    holder = new BankPlusReceivedHolder(appController, true);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (BankPlusReceivedHolder)convertView.getTag();
                }
                break;
            default:
                // Reached only when getItemViewType returns a code with no case here; the
                // exception message holds just that code.
                throw new IllegalArgumentException("" + type);
        }
        // Set on every call, so recycled holders are also given this adapter's listener.
        holder.setListener(listener);

        // The first row always shows the name and never a time label.
        if (position <= 0) {
            holder.setShowTimeLabel(false);
            holder.setShowName(true);
        } else {
            // The flags below depend on the previous row, so inserting or removing a message
            // changes how the next row is drawn.
            ChatMessage preMessage = messages.get(position - 1);
            // within thirty minutes of the previous message
            if (message.getTime() - preMessage.getTime() > -30*60000L &&
                    message.getTime() - preMessage.getTime() < 30*60000L) {
                // The label is hidden when the two timestamps differ by less than 30*60000 =
                // 1,800,000 ms in either direction; messages at 0 and 1,740,000 ms share a label,
                // but messages at 0 and 1,860,000 ms do not.
                holder.setShowTimeLabel(false);
            } else {
                holder.setShowTimeLabel(true);
            }
            // show avatar
            if (preMessage.getMessageType() == MessageConstants.MessageType.notification &&
                    message.getMessageType() != MessageConstants.MessageType.notification) {
                // A message right after a notification shows the name even when both share a
                // thread id, because this check runs before the thread comparison.
                holder.setShowName(true);
            } else if (message.getThreadId() == preMessage.getThreadId()) {
                // Consecutive messages with the same thread id hide the repeated name.
                holder.setShowName(false);
            } else {
                holder.setShowName(true);
            }
            // show status
            if (!preMessage.isSender() && message.isSender()) {
                // Set only for an outgoing message that directly follows an incoming one.
                holder.setLastIncoming(true);
            } else {
                holder.setLastIncoming(false);
            }
        }

        // compare with the next message of the conversation
        if(position == messages.size() - 1){
            // The final row is always last. Any other row is last when the next message has a
            // different thread id, which mirrors the name check against the previous row.
            holder.setLast(true);
        }else{
            if(message.getThreadId() == messages.get(position + 1).getThreadId()){
                holder.setLast(false);
            }else{
                holder.setLast(true);
            }
        }

        // Binding comes after every flag is set, so bind sees this row's time, name and position
        // state.
        holder.bind(message);
        return holder.getConvertView();
    }


    /**
     * Appends a message unless one with the same id is already in the list, checking the whole
     * list on each call. A duplicate is only logged and the list stays as it is.
     */
    public void addMessage(ChatMessage chatMessage){
        Logger.d(TAG, "So phan tu " + messages.size());
        boolean hasItem= false;
        for (ChatMessage message : messages) {
            // The scan stops at the first message with a matching id.
            if(message.getId() == (chatMessage.getId())) {
                hasItem = true;
                break;
            }
        }
        if(!hasItem){
            messages.add(chatMessage);
            // The list view is told to redraw only when the list has grown.
            this.notifyDataSetChanged();
        }else{
            Logger.i(TAG, "currentReengMessage has in message");
        }

    }
}
