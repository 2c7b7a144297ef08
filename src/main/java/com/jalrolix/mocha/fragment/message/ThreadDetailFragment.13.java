package com.jalrolix.mocha.fragment.message;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.call.AccountManager2;
import app.call.ActionHandler;
import app.call.CallSignalHelper;
import app.call.ConfigListenerHost;
import app.call.ConfigStore;
import app.call.MessageBusiness;
import app.call.PaymentManager;
import app.call.StrangerMusicManager;
import app.game.http.HttpCallback;
import app.listener.ConversationListener;
import app.listener.FeedItemListener;
import app.listener.ForceRefreshListener;
import app.listener.IntChangeListener;
import app.listener.ListActionCallback;
import app.listener.MediaPickerListener;
import app.listener.MessageEventListener;
import app.listener.OnBackPressedListener;
import app.listener.OnRefreshListener;
import app.listener.OnRequestFailureListener;
import app.listener.OnViewObjectListener;
import app.listener.ScrollEdgeListener;
import app.listener.StringBoolListener;
import app.listener.TabListener;
import app.player.ActivityHelper;
import app.player.MusicPlayer;
import c.g.b.menu.Logger;
import app.menu.MenuHost;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.ParseUtil;
import com.jalrolix.mocha.helper.emoticon.EmoticonCache;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.helper.messaging.TypingListener;
import com.jalrolix.mocha.module.u_point.api.UpointApi;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ThreadViewHost;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

/**
 * Implements many listener interfaces; the callbacks with empty bodies ignore those events.
 */
public class ThreadDetailFragment extends Fragment implements GridAdapter.GridListener,
        MediaPickerListener, ConversationListener,
        StringBoolListener,
        OnRequestFailureListener, FeedItemListener, ListActionCallback, MessageEventListener,
        ForceRefreshListener, OnViewObjectListener, IntChangeListener, OnBackPressedListener, OnRefreshListener,
        TabListener, MusicPlayer.PlayerListener, ScrollEdgeListener, NetworkUtils.NetworkListener,
        ConfigListenerHost.CallEventData, MenuHost.MenuListener, ActionHandler.ActionCallback,
        View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        TypingListener, MediaPlayer.OnErrorListener, TagMocha.OnClickTag, StrangerMusicManager.SessionListener,
        ContactNameResolver.ResolveCallback, ContactNameResolver.NameListener,
        ThreadViewHost.Listener {
    public static final String TAG = ThreadDetailFragment.class.getSimpleName();

    private View footerView;
    private View introGroupLayout;
    private View headerView;
    private ListView listView;
    /**
     * Background tasks read this list while the UI thread replaces it, so it is a
     * CopyOnWriteArrayList.
     */
    private CopyOnWriteArrayList<ChatMessage> messages;
    private MessageListAdapter threadAdapter;
    private Resources resources;
    private ChatActionListener listener;
    private ThreadModel thread;
    private ApplicationController application;
    AlertDialog alertDialog;
    private MultiLineEdittextTag inputEditText;
    private boolean isPaused;
    private int threadId;
    private int threadType;
    private int threadMode;
    private LinearLayout bottomLayout;
    private ImageView avatarBackground;
    private String contactName;
    private ChatMessage pendingMessage;
    private int pendingPosition;
    private ActionHandler actionHandler;
    private ActivityHelper mediaManager;
    private ImageView avatarImage;
    private TextView titleView;
    private StringBoolListener chatListener;
    private SharedPreferences preferences;
    private ConfigStore contactManager;
    private MessageBusiness messageManager;
    private AccountManager2 threadManager;
    private int unreadCount;
    private String contactNumber;
    private String myNumber;
    private ChatActivity activity;
    private boolean hasMoreTop = false;
    private int firstVisibleIndex;

    private View emptyView3;
    private EllipsisTextView contentText;
    private ImageView attachButton, ivLinkImage, ivLinkPreview;
    private EllipsisTextView previewText;
    private TextView titleText;
    private TextView sendCountView;
    private Handler handler2;

    private LinearLayout alertStrangerBlockView;

    private int draftLoadState;
    private View bottomBar;
    private boolean autoScroll = false;
    private boolean draftLoaded = false;
    public boolean isActive = false;

    @Override
    public void onSongChanged(MediaModel mediaModel) {

    }

    @Override
    public void onSongLoaded(MediaModel mediaModel) {

    }

    @Override
    public void onConfigUpdated() {
        // Config updates are passed on to call-signal handling; a reload (onConfigReloaded) does
        // nothing here.
        CallSignalHelper.handleSignal(this);

    }

    @Override
    public void onLoadFailed(String s) {

    }

    @Override
    public void onRepeatChanged(int i) {

    }

    @Override
    public void onTabReselected() {

    }

    @Override
    public void onPlayStateChanged(int i) {

    }

    @Override
    public void onBufferProgress(int i) {

    }

    @Override
    public void onCallEnded() {

    }

    @Override
    public void onPlaybackProgress(int i) {

    }

    @Override
    public void onConfigReloaded() {

    }

    private void showLinkPreview(final NotificationData data) {
        final String content = data.getContent();
        String title = data.getTitle();
        String image = data.getImageUrl();
        final String target = data.getDeepLink();

        // Empty or null content hides the preview and returns before any listener or image is set.
        if (TextUtils.isEmpty(content)) {
            emptyView3.setVisibility(View.GONE);
            return;
        }
        // Only the visibility and text change is posted to the UI thread; the rest of this method
        // runs on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView3.setVisibility(View.VISIBLE);
                contentText.setEmoticon(application, content, content.hashCode(), content);
            }
        });

        emptyView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar is hidden before the notification is handled and the link is
                // opened.
                setBottomBarVisible(false);
                application.getStartupHelper().handleNotification(data);
                openLinkPreview(target, 4);
            }

        });

        titleView.setText(title);
        ivLinkImage.setVisibility(View.VISIBLE);
        attachButton.setVisibility(View.GONE);
        ImageLoader.getInstance(application).displayPhoto(ivLinkImage, image);
        configureEllipsisView();
    }

    private void confirmUpointOtp(String otp, String transactionId, final ChatMessage message) {
        activity.showLoading("", R.string.loading);
        new UpointApi(application).confirmOtp(otp, transactionId, new HttpCallback() {
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                activity.hideLoading();
                activity.showToast(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // Hide the loader before parsing. new JSONObject throws on a body that is not
                // JSON, and the loader must already be gone by then.
                activity.hideLoading();
                // optInt returns 0 when "code" is missing, so such a response shows the OTP toast.
                if (new JSONObject(response).optInt("code") == 200) {
                    message.setPointReceived(true);
                    messageManager.updateMessage(message);
                    String myJid = application.getAccountBusiness().getJidNumber();
                    // The message is marked and stored even when thread is null; only the
                    // follow-up send needs a thread.
                    if (thread != null) {
                        PaymentManager.getInstance(application)
                                .sendUpointMessage(thread, myJid, message.getPacketId(), message.getContent(),
                                        activity.getString(R.string.label_upoint), message.getSender(),
                                        message.getReceiver(), 2);
                    }
                } else {
                    activity.showToast(R.string.title_empty_otp);
                }
            }
        });
    }

    /**
     * Checks the friend's number for an 11/10-digit counterpart in the background. thread and
     * contactNumber must be non-null. A null result means nothing changed, and onPostExecute then
     * does nothing.
     */
    class PhoneNumberResolveTask extends AsyncTask<Void, Void, ContactNameResolver.ResolveResult> {

        @Override
        protected ContactNameResolver.ResolveResult doInBackground(Void... voids) {
            Logger.debug(TAG, "friendPhoneNumber: " + contactNumber);
            ContactNameResolver.ResolveResult resolveResult = null;
            // Stranger threads only handle 11-digit numbers. When resolved, the thread, the stored
            // contact info and the phone-book media are all moved to the new number, and the
            // result is type 3.
            if (thread.isStranger()) {
                // 11-digit stranger number: look for the matching 10-digit number
                if (contactNumber.length() == 11) {
                    String correctPhoneNumber = ContactNameResolver.getInstance(application).resolveNumber(contactNumber);
                    if (correctPhoneNumber != null) {
                        ArrayList<String> phoneNumber = new ArrayList<String>();
                        phoneNumber.add(correctPhoneNumber);
                        thread.setPhoneNumbers(phoneNumber);
                        messageManager.updateThread(thread);
                        ContactInfo2 mediaContactInfo = application.getSchedulerHelper().getContactInfo(contactNumber);
                        if (mediaContactInfo != null) {
                            mediaContactInfo.setPhoneNumber(correctPhoneNumber);
                            application.getSchedulerHelper().saveContactInfo(mediaContactInfo);
                        }
                        ExpirableMedia mediaManagerByNumber = application.getPhoneBook().getMediaByNumber(contactNumber);
                        if (mediaManagerByNumber != null) {
                            mediaManagerByNumber.setSourceUrl(correctPhoneNumber);
                            application.getPhoneBook().updateMedia(mediaManagerByNumber);
                        }
                        resolveResult = new ContactNameResolver.ResolveResult(3);
                        Logger.debug(TAG, "edit stranger number ");
                    }
                }
            } else {
                // In the 11-digit path, a contact stored under the old number gives type 1.
                // Otherwise a contact under the new number gives type 3, and media under the old
                // number gives type 0. They are checked in that order and the first match wins.
                Contact contact = application.getPhoneBook().getContactByNumber(contactNumber);
                if (contactNumber.length() == 11) {
                    String correctPhoneNumber = ContactNameResolver.getInstance(application).resolveNumber(contactNumber);
                    if (correctPhoneNumber != null) {
                        if (contact != null) {
                            // The number is changed only on this in-memory contact; the result
                            // passes it on to promptContactUpdate in onPostExecute.
                            contact.setNumber(correctPhoneNumber);
                            resolveResult = new ContactNameResolver.ResolveResult(1, null, correctPhoneNumber, contact);
                        } else {

                            Contact changedNumberContact = application.getPhoneBook().getContactByNumber(correctPhoneNumber);

                            ExpirableMedia mediaManagerByNumber = application.getPhoneBook().getMediaByNumber(contactNumber);
                            if (changedNumberContact != null) {
                                ArrayList<String> phoneNumber = new ArrayList<String>();
                                phoneNumber.add(correctPhoneNumber);
                                thread.setPhoneNumbers(phoneNumber);
                                messageManager.updateThread(thread);

                                resolveResult = new ContactNameResolver.ResolveResult(3);
                                Logger.debug(TAG, "số này đã được đổi ngoài danh bạ từ 11 sang 10, và đang có threadchat");
                            } else if (mediaManagerByNumber != null) {
                                mediaManagerByNumber.setNumber(correctPhoneNumber);
                                resolveResult = new ContactNameResolver.ResolveResult(0);
                                resolveResult.setMedia(mediaManagerByNumber);
                                Logger.debug(TAG, "edit non contact threadchat");
                            }
                        }
                    }
                } else {
                    // Any length other than 11 is tried through resolveAlternate. Type 2 comes
                    // back only when a contact is stored under the 11-digit counterpart.
                    String correct11Number = ContactNameResolver.getInstance(application).resolveAlternate(contactNumber);
                    if (correct11Number != null) {
                        Contact channged10ContactInfo = application.getPhoneBook().getContactByNumber(correct11Number);
                        if (channged10ContactInfo != null) {
                            channged10ContactInfo.setNumber(contactNumber);
                            resolveResult = new ContactNameResolver.ResolveResult(2, correct11Number, contactNumber, channged10ContactInfo);
                            Logger.debug(TAG, "số 11 số đã nằm trong danh bạ, thông báo rằng đây là số 11 số của thằng đó");
                        }
                    }
                }
            }

            return resolveResult;
        }

        @Override
        protected void onPostExecute(final ContactNameResolver.ResolveResult resolveResult) {
            super.onPostExecute(resolveResult);
            if (resolveResult != null) {
                // 0 resolves the media contact and then rewrites the thread, 1 prompts for the
                // contact update, 2 saves the contact update, and 3 only reloads. Other values are
                // ignored.
                switch (resolveResult.getType()) {
                    case 0:
                        ContactNameResolver.getInstance(application).resolveContact(resolveResult.getMedia(), activity, new ResultCallback2<Object>() {
                            @Override
                            public void onResult(Object result) {

                                activity.showLoading("", R.string.loading);
                                ArrayList<String> phoneNumbers = new ArrayList<>();
                                // contactNumber is replaced as well, so later lookups in this
                                // fragment use the new number.
                                contactNumber = resolveResult.getMedia().getNumber();
                                phoneNumbers.add(resolveResult.getMedia().getNumber());
                                thread.setPhoneNumbers(phoneNumbers);
                                messageManager.updateThread(thread);
                                ExpirableMedia midia = contactManager.getMediaByNumber(resolveResult.getOldNumber());
                                if (midia != null) {
                                    contactManager.updateMedia(midia);
                                }
                                activity.hideLoading();
                                // With no handler2 the thread view is not redrawn after the number
                                // change.
                                if (handler2 != null) {
                                    handler2.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            drawThreadDetail(true);
                                        }
                                    }, 1000);
                                }
                            }
                        }, threadId);
                        break;
                    case 1:
                        ContactNameResolver.getInstance(application).promptContactUpdate(resolveResult.getContact(), resolveResult.getPhoneNumber(), activity, ThreadDetailFragment.this, threadId);
                        break;
                    case 2:
                        ContactNameResolver.getInstance(application).saveContactUpdate(resolveResult.getContact(), resolveResult.getPhoneNumber(), activity, ThreadDetailFragment.this, threadId);

                        break;
                    case 3:
                        onReloadRequested();
                        break;
                }
            }
        }
    }


    /**
     * Fills the two maps for one number; the own number is skipped. A known contact goes into
     * changedContacts with its number already replaced. An 11-digit number with no contact goes
     * into contactNames as old-to-new.
     */
    private void collectFriendNumbers(String friendPhoneNumber, HashMap<String, String> contactNames, HashMap<String, Contact> changedContacts) {
        // checks the number against the contact list for an 11/10-digit counterpart
        String correctPhoneNumber;

        if (!friendPhoneNumber.equals(myNumber)) {
            if (friendPhoneNumber.length() == 11) {
                correctPhoneNumber = ContactNameResolver.getInstance(application).resolveNumber(friendPhoneNumber);
                if (correctPhoneNumber != null) {
                    Contact changedContact = contactManager.getContactByNumber(friendPhoneNumber);
                    if (changedContact != null) {
                        changedContact.setNumber(correctPhoneNumber);
                        changedContacts.put(friendPhoneNumber, changedContact);
                    } else {
                        contactNames.put(friendPhoneNumber, correctPhoneNumber);
                    }

                }
            } else if (friendPhoneNumber.length() == 10) {
                correctPhoneNumber = ContactNameResolver.getInstance(application).resolveAlternate(friendPhoneNumber);
                if (correctPhoneNumber != null) {
                    Contact changedContact11 = contactManager.getContactByNumber(correctPhoneNumber);
                    if (changedContact11 != null) {
                        changedContact11.setNumber(friendPhoneNumber);
                        changedContacts.put(correctPhoneNumber, changedContact11);
                    }
                }
            }
        }
    }

    private class GetSingleMessageTask extends AsyncTask<Void, Void, ChatMessage> {
        private CopyOnWriteArrayList<ChatMessage> messageList;
        private int fromIndex;
        private int endIndex;

        @Override
        protected ChatMessage doInBackground(Void... params) {
            // Searches only between fromIndex and endIndex of the list given to the constructor.
            return messageManager.findMessage(messageList, fromIndex, endIndex);
        }

        private GetSingleMessageTask(CopyOnWriteArrayList<ChatMessage> mList, int from, int to) {
            this.messageList = mList;
            this.fromIndex = from;
            this.endIndex = to;
        }

        @Override
        protected void onPostExecute(ChatMessage result) {
            super.onPostExecute(result);
            // No match leaves the selection unchanged.
            if (result != null) {
                onItemCheckToggled(result, true);
            }
        }
    }

    public interface ChatActionListener {

        void onChangeMode(int mode, int threadType, String linkUri);

        void onOpenEntity(ContactInfo2 contactInfo2, String subject, String body);

        void onMessageSend(ThreadModel threadModel, ChatMessage chatMessage, String body,
                           int messageType, boolean stopTyping);

        void onInviteFriends(ArrayList<String> chatNumber, ThreadModel sampleContact);

        void onOpenProfile(final String contactNumber);

        void onMessageAccept(ChatMessage chatMessage);

        void onLinkAction(String linkUri, String subject);

        void onSearchText(String text);

        void onPhoneAction(String phoneNumber);

        void onThreadUpdated(ThreadModel threadModel);

        void onItemAction(String id);
    }

    /**
     * Loads a page of messages into the thread and keeps the list scrolled to the same place. It
     * also decides whether the bottom and group-intro layouts are shown.
     */
    private class GetMoreMessageTask extends AsyncTask<Void, Void, CopyOnWriteArrayList<ChatMessage>> {

        private int firstVisibleOffset;
        private int numberUnreadBefore = 0;
        private int distanceFromTop = 0;
        private int increSize = 10;

        /**
         * Call before execute(); doInBackground reads increSize, which defaults to 10.
         */
        public void setIncreSize(int increSize) {
            Logger.info(TAG, "GetMoreMessageTask increSize : " + increSize);
            this.increSize = increSize;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background load. This size is the baseline that the
            // prepended-row count in onPostExecute is measured from.
            this.numberUnreadBefore = messages.size();
            CopyOnWriteArrayList<ChatMessage> list = messages;
            super.onPreExecute();
        }

        @Override
        protected CopyOnWriteArrayList<ChatMessage> doInBackground(Void... params) {
            Logger.info(TAG, "[check_unread] GetMoreMessageTask increSize : " + increSize);
            // -1 is passed when nothing is loaded yet; otherwise the id of the message at index 0
            // anchors the next page. A CopyOnWriteArrayList can be read here off the UI thread
            // without a ConcurrentModificationException.
            int msgId = -1;
            if (messages != null && !messages.isEmpty()) {
                msgId = messages.get(0).getMessageId();
            }
            return messageManager.loadMessages(threadId, increSize, msgId);
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<ChatMessage> result) {
            // This local shadows the unreadCount field and is read before saveMessages runs. The
            // delayed scroll below uses this earlier value.
            int unreadCount = thread.getUnreadMessages();
            boolean isLoaded = thread.isMessagesLoaded();
            // On the first load the thread's whole message list is saved rather than the batch
            // just fetched.
            if (!isLoaded) {
                messageManager.saveMessages(thread, thread.getMessages());
            } else {
                messageManager.saveMessages(thread, result);
            }
            thread.setSelected(true);
            CopyOnWriteArrayList<ChatMessage> newMsgs = result;
            // loadMessages may return null; an empty list keeps addMessages and the size
            // arithmetic working.
            if (newMsgs == null) {
                newMsgs = new CopyOnWriteArrayList<ChatMessage>();
            }
            // Read the top offset before the adapter is refreshed below; after setMessages the
            // rows shift and the old offset is lost.
            firstVisibleOffset = listView.getFirstVisiblePosition() + 1;
            View v = listView.getChildAt(firstVisibleOffset);
            if (v != null) {
                distanceFromTop = v.getTop();
            }
            thread.addMessages(newMsgs);
            messages = thread.getMessages();
            threadAdapter.setMessages(messages);
            Logger.debug(TAG, "ThreadDetailAdapter get more message task");
            refreshMessageAdapter();
            int moreTotal = messages.size();
            // Count of rows this load prepended: with 40 messages before and 50 after it is 10. A
            // count below increSize, such as 6 when increSize is 10, takes the hidden branch
            // below.
            int startIndexCurrentCache = moreTotal - numberUnreadBefore;
            if (startIndexCurrentCache < increSize) {
                thread.setHidden(true);
                if (threadType == 0) {
                    if (hasMoreTop) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    introGroupLayout.setVisibility(View.GONE);
                } else if (threadType == 1) {
                    bottomLayout.setVisibility(View.GONE);
                    introGroupLayout.setVisibility(View.VISIBLE);
                }
            } else {
                thread.setHidden(false);
                if (threadType == 0) {
                    bottomLayout.setVisibility(View.GONE);
                    introGroupLayout.setVisibility(View.GONE);
                } else if (threadType == 1) {
                    bottomLayout.setVisibility(View.GONE);
                    introGroupLayout.setVisibility(View.GONE);
                }
            }
            updateLoadMoreView(moreTotal);
            Logger.info(TAG, "[check_unread] setSelectionFromTop - delta: " + startIndexCurrentCache + " -idx: " + firstVisibleOffset + " -distance: " + distanceFromTop + " numberUnread: " + unreadCount);
            if (isLoaded) {
                // Shift the restored position by the number of prepended rows so the same row
                // stays on screen: 10 new rows and an offset of 3 give position 13 at the saved
                // distanceFromTop.
                listView.setSelectionFromTop(startIndexCurrentCache + firstVisibleOffset, distanceFromTop);
            } else {
                // scrollToLatest runs at once and the unread scroll 100 ms later, so the unread
                // position is the one left on screen.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollListViewTo(unreadCount);
                    }
                }, 100);
                scrollToLatest();
            }
            super.onPostExecute(newMsgs);
        }
    }

    private class LoadDraftTask extends AsyncTask<String, Void, Spanned> {

        @Override
        protected Spanned doInBackground(String... params) {
            // params[0] is required. The emoticon parsing and Spanned building run off the UI
            // thread.
            String message = params[0];
            Html.ImageGetter imageGetter = EmoticonCache.getInstance(activity).getImageGetter();
            message = EmoticonRepository.parseEmoticons(ParseUtil.getInstance().normalize(message));
            return ParseUtil.toSpanned(message, imageGetter, null);
        }

        @Override
        protected void onPostExecute(Spanned spanned) {
            // draftLoaded is set before setText, so it is already true while the text change is
            // dispatched.
            draftLoaded = true;
            inputEditText.setText(spanned);
            // Put the caret after the restored draft.
            inputEditText.setSelection(inputEditText.getText().length());
            inputEditText.requestFocus();
            Logger.info(TAG, "onPostExecute ------------- draft: " + spanned);
            super.onPostExecute(spanned);
            // Reset only after the draft is in the field.
            draftLoadState = 0;
        }
    }
}
