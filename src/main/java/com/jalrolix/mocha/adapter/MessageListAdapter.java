/*
 * Feeds an Android list showing a chat thread from a shared list of ChatMessage rows, picking one
 * of 43 row layouts per message from its type and direction. getItemViewType maps each message to
 * a number from 0 to 42, and getView uses that number to create or reuse the matching
 * MessageHolder. getView then sets grouping flags by comparing the row with its neighbours, and
 * binds the message last. The list, room and highlight flag are plain fields set from outside, and
 * setMessages must be followed by notifyDataSetChanged, which recomputes the last incoming row
 * that getView marks. Asking for a poll row's type also updates the room's per-sender count cache.
 */
package com.jalrolix.mocha.adapter;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.message.MessageConstants.MessageDirection;
import app.model.message.MessageConstants.MessageType;
import app.listener.FeedItemListener;
import app.listener.SmartTextClickListener;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.holder.message.AdvertiseHolder;
import com.jalrolix.mocha.holder.message.BankPlusReceivedHolder;
import com.jalrolix.mocha.holder.message.BankPlusSendHolder;
import com.jalrolix.mocha.holder.message.CallHolder;
import com.jalrolix.mocha.holder.message.CallSendHolder;
import com.jalrolix.mocha.holder.message.CrbtGiftHolder;
import com.jalrolix.mocha.holder.message.DeepLinkReceivedHolder;
import com.jalrolix.mocha.holder.message.FakeMoSendHolder;
import com.jalrolix.mocha.holder.message.FileFullReceivedHolder;
import com.jalrolix.mocha.holder.message.FileReceivedHolder;
import com.jalrolix.mocha.holder.message.FileSendHolder;
import com.jalrolix.mocha.holder.message.GiftLixiReceivedHolder;
import com.jalrolix.mocha.holder.message.ImageReceivedHolder;
import com.jalrolix.mocha.holder.message.ImageSendHolder;
import com.jalrolix.mocha.holder.message.InviteMusicHolder;
import com.jalrolix.mocha.holder.message.InviteMusicSendHolder;
import com.jalrolix.mocha.holder.message.MessageBannerHolder;
import com.jalrolix.mocha.holder.message.MessageHolder;
import com.jalrolix.mocha.holder.message.MusicInviteHolder;
import com.jalrolix.mocha.holder.message.MusicShareReceivedHolder;
import com.jalrolix.mocha.holder.message.PollHolder;
import com.jalrolix.mocha.holder.message.SearchRankHolder;
import com.jalrolix.mocha.holder.message.ShareContactHolder;
import com.jalrolix.mocha.holder.message.ShareContactSendHolder;
import com.jalrolix.mocha.holder.message.ShareLocationHolder;
import com.jalrolix.mocha.holder.message.ShareLocationSendHolder;
import com.jalrolix.mocha.holder.message.ShareMusicSendHolder;
import com.jalrolix.mocha.holder.message.ShareVideoSendHolder;
import com.jalrolix.mocha.holder.message.StickerGreetingHolder;
import com.jalrolix.mocha.holder.message.SuggestShareMusicHolder;
import com.jalrolix.mocha.holder.message.SuggestVoiceStickerHolder;
import com.jalrolix.mocha.holder.message.TextMessageHolder;
import com.jalrolix.mocha.holder.message.TextSendHolder;
import com.jalrolix.mocha.holder.message.UpointReceivedHolder;
import com.jalrolix.mocha.holder.message.UpointTransferHolder;
import com.jalrolix.mocha.holder.message.VideoMessageHolder;
import com.jalrolix.mocha.holder.message.VoicemailHolder;
import com.jalrolix.mocha.holder.message.VoicemailReceivedHolder;
import com.jalrolix.mocha.holder.message.VoiceStickerHolder;
import com.jalrolix.mocha.holder.message.VoiceStickerReceivedHolder;
import com.jalrolix.mocha.holder.message.WatchVideoHolder;
import com.jalrolix.mocha.holder.message.WatchVideoReceiveHolder;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends BaseAdapter, so the hosting list calls getCount, getItemViewType and getView per row,
 * and recycles row views only among rows that report the same view type.
 */
public class MessageListAdapter extends BaseAdapter {
    private static final String TAG = MessageListAdapter.class.getSimpleName();
    /**
     * Backing rows, null until setMessages is called; getCount treats null as empty, but getItem,
     * getView and clearSelection read it directly. The copy-on-write list lets the loops here walk
     * a snapshot while other threads add messages.
     */
    public CopyOnWriteArrayList<ChatMessage> messages;
    /**
     * Supplies the current user's number to findLastOtherMessageIndex and is passed to every
     * holder constructor.
     */
    public ApplicationController application;
    /**
     * Thread being shown, possibly null. It is handed to image and file received holders when they
     * are created, and its id cache is written while typing poll rows.
     */
    public ThreadModel room;
    /**
     * Pushed into every holder on each getView call, new or reused.
     */
    public int threadType;
    public LayoutInflater inflater;
    /**
     * Passed to the holder constructors that take a SmartTextClickListener, such as text, image,
     * file, poll, transfer and deep-link rows.
     */
    public SmartTextClickListener actionListener;
    /**
     * Given to the constructors that take a FeedItemListener, and also set on every holder through
     * setListener on each getView call.
     */
    public FeedItemListener callback;
    /**
     * Copied into each holder before binding; setHighlighted does not redraw by itself, so a
     * change shows only on rows drawn afterwards or after notifyDataSetChanged.
     */
    public boolean highlighted = false;
    /**
     * Reapplied on every getView call, but only for the plain text rows of types 0 and 1.
     */
    public TagMocha.OnClickTag tagClickListener;
    /**
     * vi tri cua tin nhan cuoi cung tin den
     */
    private int lastIncomingPosition = -1;
    /**
     * Turns true in getView whenever a row shows a time label, and nothing in this class sets it
     * back to false; clearSelection does its work only once it is true.
     */
    private boolean hasSelection;

    /**
     * Leaves messages and room null, so callers set them with setMessages and setRoom and then
     * call notifyDataSetChanged before rows are drawn. The activity's application must be an
     * ApplicationController, or the cast throws ClassCastException.
     */
    public MessageListAdapter(BaseSlidingFragmentActivity act, int threadType, SmartTextClickListener listener,
                              FeedItemListener callback, TagMocha.OnClickTag clickTag) {
        this.threadType = threadType;
        inflater = LayoutInflater.from(act);
        application = (ApplicationController) act.getApplication();
        this.actionListener = listener;
        this.callback = callback;
        this.tagClickListener = clickTag;
    }

    /**
     * Tìm vị trí của item cuối cùng trong mảng (không phải thông báo) mà sender khác mình
     *
     * @return position, -1 nếu ko tìm thấy
     */
    private int findLastOtherMessageIndex() {
        // Scans from the end, so the first match is the newest message from someone else. Example:
        // with rows [other, mine, notification], index 2 is skipped as a notification, index 1
        // matches the user's number, and index 0 is returned.
        if (messages != null && !messages.isEmpty()) {
            // Any exception, such as a message with a null sender, ends the scan and the method
            // falls back to -1, so no row is marked as last incoming.
            try {
                String callerNumber = application.getAccountManager().getUserNumber();
                ChatMessage item;
                for (int i = messages.size() - 1; i >= 0; i--) {
                    item = messages.get(i);
					// Both notification kinds are skipped even when their sender differs from the
					// user, so they never count as the last incoming message.
					if (item.getMessageType() != MessageType.notification && item.getMessageType() != MessageType.notification_fake_mo) {
						if (!item.getSender().equals(callerNumber)) {
							return i;
						}
					}
                }
            } catch (Exception ex) {
            }
        }
        return -1;
    }

    /**
     * Unselects every message and redraws, which also recomputes lastIncomingPosition through the
     * override below. The loop walks a snapshot of the copy-on-write list, so messages added while
     * it runs are not unselected.
     */
    public void clearSelection() {
        if (hasSelection) {
            for (ChatMessage item : messages) {
                item.setSelected(false);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * A null list counts as empty, so the list can be attached before setMessages is called.
     */
    @Override
    public int getCount() {
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    /**
     * Throws if messages is null or position is out of range; callers rely on getCount to bound
     * position.
     */
    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /**
     * The position itself is the id, so a row's id shifts whenever messages are inserted or
     * removed above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must stay greater than every value getItemViewType returns, since BaseAdapter expects types
     * from 0 to this count minus one; the highest value used is 42, so 43 covers 0 to 42.
     */
    @Override
    public int getViewTypeCount() {
        return 43;
    }

    /**
     * Sent messages mostly take the lower number of a pair, but location is reversed (sent 19,
     * received 18), as are follow-room and fake messages (sent 26, received 25). Several kinds
     * share a number and therefore a holder class: 12 covers notifications, pinned messages, sent
     * lixi, invites with subStatus 0 and every type not listed.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage message = (ChatMessage) getItem(position);
        MessageType type = message.getMessageType();
        MessageDirection direction = message.getDirection();
        int typeValue = 0;
        if (type == MessageType.text) {
            // Any direction other than send falls to the received branch, here and in every paired
            // branch below.
            if (direction == MessageDirection.send) {
                typeValue = 0;
            } else {
                typeValue = 1;
            }
        } else if (type == MessageType.file) {
            if (direction == MessageDirection.send) {
                typeValue = 37;
            } else {
                typeValue = 38;
            }
        } else if (type == MessageType.image) {
            if (direction == MessageDirection.send) {
                typeValue = 4;
            } else {
                typeValue = 5;
            }
        } else if (type == MessageType.voicemail) {
            if (direction == MessageDirection.send) {
                typeValue = 2;
            } else {
                typeValue = 3;
            }
        } else if (type == MessageType.shareContact) {
            if (direction == MessageDirection.send) {
                typeValue = 6;
            } else {
                typeValue = 7;
            }
        } else if (type == MessageType.shareVideo) {
            if (direction == MessageDirection.send) {
                typeValue = 8;
            } else {
                typeValue = 9;
            }
        } else if (type == MessageType.voiceSticker) {
            if (direction == MessageDirection.send) {
                typeValue = 10;
            } else {
                typeValue = 11;
            }
        } else if (type == MessageType.notification || type == MessageType.notification_fake_mo) {
            typeValue = 12;
        } else if (type == MessageType.poll_action || type == MessageType.poll_create) {
            if (room != null) {
                HashMap<String, Integer> arrayList = room.getIdCache();
                // getIdCache must return a map when room is set, and the unboxing on the next line
                // needs a non-null stored value.
                if (arrayList.containsKey(message.getSenderNumber())) {
                    int number = arrayList.get(message.getSenderNumber());
                    if (number < message.getCount()) {
                        arrayList.put(message.getSenderNumber(), message.getCount());
                    }
                } else {
                    arrayList.put(message.getSenderNumber(), message.getCount());
                }
            }
            typeValue = 42;
        } else if (type == MessageType.inviteShareMusic) {
            // An invite with subStatus 0 is drawn in the shared slot 12 in either direction; other
            // invites split by direction into 14 and 15.
            if (message.getSubStatus() == 0) {
                typeValue = 12;
            } else if (direction == MessageDirection.send) {
                typeValue = 14;
            } else {
                typeValue = 15;
            }
        } else if (type == MessageType.actionShareMusic) {
            if (direction == MessageDirection.send) {
                typeValue = 16;
            } else {
                typeValue = 17;
            }
        } else if (type == MessageType.suggestShareMusic) {
            typeValue = 13;
        } else if (type == MessageType.greeting_voicesticker) {
            typeValue = 20;
        } else if (type == MessageType.shareLocation) {
            if (direction == MessageDirection.send) {
                typeValue = 19;
            } else {
                typeValue = 18;
            }
        } else if (type == MessageType.restore) {
            if (direction == MessageDirection.send) {
                typeValue = 21;
            } else {
                typeValue = 22;
            }
        } else if (type == MessageType.transfer_umoney) {
            if (direction == MessageDirection.send) {
                typeValue = 23;
            } else {
                typeValue = 24;
            }
        } else if (type == MessageType.event_follow_room || type == MessageType.fake_mo) {
            if (direction == MessageDirection.send) {
                typeValue = 26;
            } else {
                typeValue = 25;
            }
        } else if (type == MessageType.crbt_gift) {
            typeValue = 27;
        } else if (type == MessageType.deep_link || type == MessageType.luckywheel_help) {
            typeValue = 28;
        } else if (type == MessageType.gift){
            typeValue = 11;
        } else if (type == MessageType.image_link) {
            typeValue = 29;
        } else if (type == MessageType.advertise) {
            typeValue = 30;
        } else if (type == MessageType.call || type == MessageType.talk_stranger) {
            if (direction == MessageDirection.send) {
                typeValue = 31;
            } else {
                typeValue = 32;
            }
        } else if (type == MessageType.watch_video) {
            if (direction == MessageDirection.send) {
                typeValue = 33;
            } else {
                typeValue = 34;
            }
        } else if (type == MessageType.bank_plus) {
            if (direction == MessageDirection.send) {
                typeValue = 35;
            } else {
                typeValue = 36;
            }
        }else if (type == MessageType.lixi) {
            if (direction == MessageDirection.send) {
                typeValue = 12;
            } else {
                typeValue = 39;
            }
        } else if (type == MessageType.message_banner) {
            typeValue = 40;
        } else if (type == MessageType.pin_message) {
            typeValue = 12;
        } else if (type == MessageType.suggest_voice_sticker) {
            typeValue = 41;
        }else if (type == MessageType.update_app) {
            typeValue = 28;
        }  else {
            typeValue = 12;
        }
        return typeValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.currentTimeMillis();
        MessageHolder holder = null;
        // The type is computed again here, so for a poll row the room cache update runs once more.
        int type = getItemViewType(position);
        ChatMessage message = messages.get(position);
        switch (type) {
            case 0:
                if (convertView == null) {
                    holder = new TextSendHolder(application, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextSendHolder) convertView.getTag();
                }
                // Set on every call, so reused holders get the current listener too.
                holder.setTagClickListener(tagClickListener);
                break;
            case 1:
                if (convertView == null) {
                    holder = new TextMessageHolder(application, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextMessageHolder) convertView.getTag();
                }
                holder.setTagClickListener(tagClickListener);
                break;
            case 2:
                if (convertView == null) {
                    holder = new VoicemailHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VoicemailHolder) convertView.getTag();
                }
                break;
            case 3:
                if (convertView == null) {
                    holder = new VoicemailReceivedHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VoicemailReceivedHolder) convertView.getTag();
                }
                break;
            case 4:
                if (convertView == null) {
                    holder = new ImageSendHolder(application, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ImageSendHolder) convertView.getTag();
                }
                break;
            case 5:
                if (convertView == null) {
                    // The room is captured only at creation, so a reused holder keeps the room
                    // that was current when it was built, not a later setRoom value.
                    holder = new ImageReceivedHolder(application, actionListener, room);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ImageReceivedHolder) convertView.getTag();
                }
                break;
            case 6:
                if (convertView == null) {
                    holder = new ShareContactSendHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareContactSendHolder) convertView.getTag();
                }
                break;
            case 7:
                if (convertView == null) {
                    holder = new ShareContactHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareContactHolder) convertView.getTag();
                }
                break;
            case 8:
                if (convertView == null) {
                    holder = new ShareVideoSendHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareVideoSendHolder) convertView.getTag();
                }
                break;
            case 9:
                if (convertView == null) {
                    holder = new VideoMessageHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VideoMessageHolder) convertView.getTag();
                }
                break;
            case 10:
                if (convertView == null) {
                    holder = new VoiceStickerHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VoiceStickerHolder) convertView.getTag();
                }
                break;
            case 11:
                if (convertView == null) {
                    holder = new VoiceStickerReceivedHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VoiceStickerReceivedHolder) convertView.getTag();
                }
                break;
            case 12:
                if (convertView == null) {
                    holder = new MusicInviteHolder(application, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (MusicInviteHolder) convertView.getTag();
                }
                break;
            case 13:
                if (convertView == null) {
                    holder = new SuggestShareMusicHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (SuggestShareMusicHolder) convertView.getTag();
                }
                break;
            case 14:
                if (convertView == null) {
                    holder = new InviteMusicSendHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (InviteMusicSendHolder) convertView.getTag();
                }
                break;
            case 15:
                if (convertView == null) {
                    holder = new InviteMusicHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (InviteMusicHolder) convertView.getTag();
                }
                break;
            case 16:
                if (convertView == null) {
                    holder = new ShareMusicSendHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareMusicSendHolder) convertView.getTag();
                }
                break;
            case 17:
                if (convertView == null) {
                    holder = new MusicShareReceivedHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (MusicShareReceivedHolder) convertView.getTag();
                }
                break;
            case 18:
                if (convertView == null) {
                    holder = new ShareLocationHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareLocationHolder) convertView.getTag();
                }
                break;
            case 19:
                if (convertView == null) {
                    holder = new ShareLocationSendHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareLocationSendHolder) convertView.getTag();
                }
                break;
            case 20:
                if (convertView == null) {
                    holder = new StickerGreetingHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (StickerGreetingHolder) convertView.getTag();
                }
                break;
            case 21:
                // Restored messages reuse the plain text holders but, unlike types 0 and 1, get no
                // tag click listener set here.
                if (convertView == null) {
                    holder = new TextSendHolder(application, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextSendHolder) convertView.getTag();
                }
                break;
            case 22:
                if (convertView == null) {
                    holder = new TextMessageHolder(application, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextMessageHolder) convertView.getTag();
                }
                break;
            case 23:
                if (convertView == null) {
                    holder = new UpointTransferHolder(application, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (UpointTransferHolder) convertView.getTag();
                }
                break;
            case 24:
                if (convertView == null) {
                    holder = new UpointReceivedHolder(application, actionListener, false);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (UpointReceivedHolder) convertView.getTag();
                }
                break;
            case 25:
                if (convertView == null) {
                    holder = new SearchRankHolder(application, callback, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (SearchRankHolder) convertView.getTag();
                }
                break;
            case 26:
                if (convertView == null) {
                    holder = new FakeMoSendHolder(application, callback, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (FakeMoSendHolder) convertView.getTag();
                }
                break;
            case 27:
                if (convertView == null) {
                    holder = new CrbtGiftHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (CrbtGiftHolder) convertView.getTag();
                }
                break;
            case 28:
                if (convertView == null) {
                    holder = new DeepLinkReceivedHolder(application, callback, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (DeepLinkReceivedHolder) convertView.getTag();
                }
                break;

            case 29:
                if (convertView == null) {
                    holder = new FileFullReceivedHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (FileFullReceivedHolder) convertView.getTag();
                }
                break;
            case 30:
                if (convertView == null) {
                    holder = new AdvertiseHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (AdvertiseHolder) convertView.getTag();
                }
                break;
            case 31:
                if (convertView == null) {
                    holder = new CallSendHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (CallSendHolder) convertView.getTag();
                }
                break;
            case 32:
                if (convertView == null) {
                    holder = new CallHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (CallHolder) convertView.getTag();
                }
                break;
            case 33:
                if (convertView == null) {
                    holder = new WatchVideoHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (WatchVideoHolder) convertView.getTag();
                }
                break;
            case 34:
                if (convertView == null) {
                    holder = new WatchVideoReceiveHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (WatchVideoReceiveHolder) convertView.getTag();
                }
                break;
            case 35:
                if (convertView == null) {
                    holder = new BankPlusSendHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (BankPlusSendHolder) convertView.getTag();
                }
                break;
            case 36:
                if (convertView == null) {
                    holder = new BankPlusReceivedHolder(application);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (BankPlusReceivedHolder) convertView.getTag();
                }
                break;
            case 37:
                if (convertView == null) {
                    holder = new FileSendHolder(application, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (FileSendHolder) convertView.getTag();
                }
                break;
            case 38:
                if (convertView == null) {
                    // As with received images, the room is fixed when the holder is created.
                    holder = new FileReceivedHolder(application, actionListener, room);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (FileReceivedHolder) convertView.getTag();
                }
                break;
            case 39:
                if (convertView == null) {
                    holder = new GiftLixiReceivedHolder(application,callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (GiftLixiReceivedHolder) convertView.getTag();
                }
                break;
            case 40:
                if (convertView == null) {
                    holder = new MessageBannerHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (MessageBannerHolder) convertView.getTag();
                }
                break;
            case 41:
                if (convertView == null) {
                    holder = new SuggestVoiceStickerHolder(application, callback);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (SuggestVoiceStickerHolder) convertView.getTag();
                }
                break;
            case 42:
                if (convertView == null) {
                    holder = new PollHolder(application, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (PollHolder) convertView.getTag();
                }
                break;
            // Reached only if getItemViewType returns a number without a case here, so the mapping
            // and this switch have to be kept in step.
            default:
                throw new IllegalArgumentException("" + type);
        }
        // These flags are set on every call, with both true and false written explicitly, because
        // a reused holder still carries the values of the row it showed before.
        holder.setThreadType(threadType);
        holder.setListener(callback);
        holder.setHighlighted(highlighted);
        // The first row has no predecessor: it is never grouped in time, always shows the sender
        // name, and shows a time label only when the message itself needs one.
        if (position <= 0) {
            holder.setCloseInTime(false);
            holder.setShowName(true);
            if (message.needsTimeLabel()) {
                hasSelection = true;
                holder.setShowTimeLabel(true);
            } else {
                holder.setShowTimeLabel(false);
            }
        } else {
            ChatMessage previous = messages.get(position - 1);
            // Rows within half an hour of each other in either direction count as close in time.
            // Example: timestamps 1,000,000 and 2,500,000 give a diff of 1,500,000 ms, under the
            // 1,800,000 ms limit, so the row is close; a diff of exactly 1,800,000 is not.
            long diff = message.getTimestamp() - previous.getTimestamp();
            if (diff > -DateUtils.HOUR_IN_MILLIS / 2 && diff < DateUtils.HOUR_IN_MILLIS / 2) {
                holder.setCloseInTime(true);
            } else {
                holder.setCloseInTime(false);
            }
            // A normal message right after a system message always shows its name, even from the
            // same sender. Otherwise a same-sender run hides the name, except when the sender is
            // empty; then sender names are compared, and a null name hides it. getSender must not
            // be null here, or equals throws.
            if (MessageType.isSystemMessage(previous.getMessageType())
                    && !MessageType.isSystemMessage(message.getMessageType())) {
                holder.setShowName(true);
            } else if (message.getSender().equals(previous.getSender())) {
                if (TextUtils.isEmpty(message.getSender())) {
                    if ((message.getSenderName() != null)
                            && !message.getSenderName().equals(previous.getSenderName())) {
                        holder.setShowName(true);
                    } else {
                        holder.setShowName(false);
                    }
                } else {
                    holder.setShowName(false);
                }
            } else {
                holder.setShowName(true);
            }

            // A label appears only where needsTimeLabel switches from false on the previous row to
            // true on this one, so a run of rows that need it shows one label at its start.
            if (!previous.needsTimeLabel() && message.needsTimeLabel()) {
                holder.setShowTimeLabel(true);
                hasSelection = true;
            } else {
                holder.setShowTimeLabel(false);
            }
        }
        /**
         * set vi tri last voi item cuoi cung va item khac nguoi voi nguoi sau
         */
        if (position == messages.size() - 1) {
            // Last is true for the final row and for any row whose next row has another sender,
            // marking the end of each same-sender run. Example: senders [a, a, b] give false,
            // true, true.
            holder.setLast(true);
        } else if (message.getSender().equals(messages.get(position + 1).getSender())) {
            holder.setLast(false);
        } else {
            holder.setLast(true);
        }

        /**
         * danh dau tin nhan cuoi cung tu nguoi khac
         */
        if (position == lastIncomingPosition) {
            // lastIncomingPosition is refreshed only in notifyDataSetChanged, so it reflects the
            // list as it was at the last such call; while it is -1 no row is marked.
            holder.setLastIncoming(true);
        } else {
            holder.setLastIncoming(false);
        }
        // bind is called last, after every flag for this row is set; the returned view is the one
        // the list may hand back later for rows of the same type.
        holder.bind(message);
        return holder.getConvertView();
    }

    @Override
    public void notifyDataSetChanged() {
        Logger.debug(TAG, "notifyDataSetChanged");
        lastIncomingPosition = findLastOtherMessageIndex();
        super.notifyDataSetChanged();
    }

    /**
     * Only swaps the reference, so the list is shared with the caller; notifyDataSetChanged is
     * still needed to redraw and refresh the last incoming row.
     */
    public void setMessages(CopyOnWriteArrayList<ChatMessage> messages) {
        this.messages = messages;
    }

    /**
     * Affects holders created afterwards and later poll rows; image and file received holders that
     * already exist keep the room given at their creation.
     */
    public void setRoom(ThreadModel room) {
        this.room = room;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
