package app.call;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.model.message.MessageConstants;
import app.database.dao.MessageDao;
import app.listener.MessageEventListener;
import app.listener.TextActionListener;
import app.network.xmpp.XmppManager;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import applog.AppLogger;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.PhoneContact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.MessagePage;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.firebase.FirebaseRegIdHelper;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.ContactManager;
import com.jalrolix.mocha.helper.SecurityHelper;
import com.jalrolix.mocha.helper.messaging.LixiSender;
import com.jalrolix.mocha.helper.messaging.MessageIdGenerator;
import com.jalrolix.mocha.restful.ResfulString;
import com.jalrolix.mocha.restful.StringRequest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBusiness implements TextActionListener {
	private static final String TAG;
	private ApplicationController mApplication;
	private MessageDao messageStore;
	private AccountManager2 contactCache;
	private CopyOnWriteArrayList<ThreadModel> threads;
	private Resources resources;
	private ArrayList<String> cachedStrings;
	private ReceiverList blockChecker;
	private SharedPreferences preferences;
	private boolean isHashModel = false;
	private boolean isDataLoaded = false;
	private MessageEventListener messageListener;
	private HashMap<Integer, Long> bannerTimes = new HashMap<>();

	private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<>();

	private MessageManager callbackHandler;

	public ArrayList<ThreadModel> getGroupThreads(boolean filter) {
		ArrayList<ThreadModel> result = new ArrayList<>();

		// Always returns a new list, empty when there are no threads and never null.
		if (threads == null || threads.isEmpty()) {
			return result;
		}
		for (ThreadModel t : threads) {
			if (t.getThreadType() == 1
					&& t.isJoined()) {
				// With filter false, status 1 threads are left out; with filter true, every joined
				// type 1 thread is kept.
				if (!filter) {
					if (t.getStatus() != 1) {
						result.add(t);
					}
				} else {
					result.add(t);
				}
			}
		}
		return result;
	}

	/**
	 * Each entry of the extension list is handled on its own, in list order; unknown names are
	 * ignored.
	 */
	public void handleConfigPacket(org.jivesoftware.smack.x.z packet) {
		ArrayList<String> listExtension = packet.Y();
		if (listExtension != null && listExtension.size() > 0) {
			for (String st : listExtension) {
				if ("CONFIG".equals(st)) {
					mApplication.getStartupHelper().setNeedUpdate(true);
				} else if ("STICKER".equals(st)) {
					mApplication.getSessionManager().setNeedUpdate(true);
				} else if ("REGID".equals(st)) {
					FirebaseRegIdHelper.getInstance(mApplication).setNeedUpdate(true);
				} else if ("CONTACT".equals(st)) {
					waitForContactsThenLoad();
				} else if ("DEVICEINFO".equals(st)) {
					// Device info is sent only while authenticated.
					if (mApplication.getAuthManager() != null && mApplication.getAuthManager().isAuthenticated()) {
						mApplication.getAuthManager().sendDeviceInfo("code", false, XmppManager.SendType.NORMAL.VALUE);
					}
				} else if ("ENABLE_UPLOG".equals(st)) {
					contactCache.setUploadLogEnabled(true);

				} else if ("DISABLE_UPLOG".equals(st)) {
					contactCache.setUploadLogEnabled(false);
				} else if ("ENABLE_DEBUG".equals(st)) {
					AppLogger.getInstance(mApplication).setDebugEnabled(true);
				} else if ("DISABLE_DEBUG".equals(st)) {
					AppLogger.getInstance(mApplication).setDebugEnabled(false);
				} else if ("UPLOG_DEBUG".equals(st)) {
					// Acts only when debug logging is on.
					if (AppLogger.getInstance(mApplication).isDebugEnabled()) {
						preferences.edit().putLong("upload_log_debug_last_time", 0L).apply();
						mApplication.getCallManager().declineCall(false);

					}
				} else if ("UPLOG_KQI".equals(st)) {
					//check log on
					if (!(mApplication.getAccountManager().isLoggedIn())) {
						// Returning here ends the whole method, so when the account is not logged
						// in, any entries after UPLOG_KQI in the same packet are not handled.
						return;
					}
					LogUploader.getInstance(mApplication).checkAndUploadLog();

				} else if ("GROUP_CFG".equals(st)) {
					//force reload group config
					String groupId = packet.R();
					// Needs the group id from the packet; an empty id or an unknown thread is
					// skipped.
					if (!TextUtils.isEmpty(groupId)) {
						ThreadModel thread = findSingleThread(groupId);
						if (thread != null) {
							sendConfigRequest(thread);
						}
					}
				} else if ("CHANGENUMBER".equals(st)) {
					// No callback is passed, so nothing is reported back when the change comes
					// from the server.
					replaceNumberInGroups(packet.s0(), packet.p0(), (ChangeNumberActivity.ResultCallback) null);
				} else if ("GET_BLOCK_LIST".equals(st)) {
					resetCache();
				} else if ("GET_USER_INFO".equals(st)) {
					checkPhoneNumberChange();
				} else if ("BACKUP_MSG".equals(st)) {
					clearMusicNotification();
				} else if ("PRODUCT".equals(st)) {
					mApplication.getAccountManager().setDevelopmentMode(false);
				} else if ("DEVELOPMENT".equals(st)) {
					mApplication.getAccountManager().setDevelopmentMode(true);
				} else if ("RESEND_MSG".equals(st)) {
					processForwardedMessage(packet);
				}
			}
		}
	}

	/**
	 * Swaps fromNumber for toNumber in both the participant and admin lists of type 1 threads; the
	 * old number is removed before the new one is added. Only changed threads are persisted, and
	 * the callback still fires when none changed.
	 */
	public void replaceNumberInGroups(String fromNumber, String toNumber, ChangeNumberActivity.ResultCallback c) {
		mApplication.getAuthManager().refresh();
		ArrayList<ThreadModel> threads = getSortedThreads(false, true);
		ArrayList<ThreadModel> mutatedThreads = new ArrayList<>();
		for (ThreadModel t : threads) {
			boolean changed = false;

			//remove from list participants
			if (t.getThreadType() == 1) {
				if (t.getPhoneNumbers() != null && t.getPhoneNumbers().contains(fromNumber)) {
					t.getPhoneNumbers().remove(fromNumber);
					t.getPhoneNumbers().add(toNumber);
					changed = true;
				}

				if (t.getAdminNumbers() != null && t.getAdminNumbers().contains(fromNumber)) {
					t.getAdminNumbers().remove(fromNumber);
					t.getAdminNumbers().add(toNumber);
					changed = true;
				}

				if (changed) {

					// Members are rebuilt only after both lists are updated, so refreshMembers
					// sees the final state.
					t.refreshMembers();

					mutatedThreads.add(t);

				}
			}

		}

		updateGroupsAsync(mutatedThreads, c);

	}

	private void updateGroupsAsync(ArrayList<ThreadModel> p, ChangeNumberActivity.ResultCallback c) {
		new ChangeNumberTask(p, c).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Saves each changed thread on a pool thread, then reports true on the main thread. The
	 * reported result does not depend on how saving went.
	 */
	private class ChangeNumberTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<ThreadModel> threads;
		private ChangeNumberActivity.ResultCallback callback;

		public ChangeNumberTask(ArrayList<ThreadModel> threads, ChangeNumberActivity.ResultCallback c) {
			super();
			this.threads = threads;
			this.callback = c;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (ThreadModel t : threads) {
				saveThread2(t);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.onResult(true);
			}
		}

	}

	// Persists a batch of threads in the background
	private class SaveThreadsTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<ThreadModel> threads;

		public SaveThreadsTask(ArrayList<ThreadModel> threads) {
			this.threads = threads;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (threads != null) {
				threadStore.updateThreads(threads);
			}
			return null;
		}
	}

	public static class LoadMessagesTask extends AsyncTask<Void, Void, MessagePage> {
		private String threadKey;
		private int messageType;
		private int limit;

		public LoadMessagesTask(int messageType, int limit, String threadKey) {
			this.limit = limit;
			this.messageType = messageType;
			this.threadKey = threadKey;
		}

		@Override
		protected MessagePage doInBackground(Void... voids) {
			int threadId = (int) ApplicationController.getInstance().getMessageManager().getThreadIdByKey(threadKey);
			// An unknown key maps to -1 and yields a null page, so callers must handle null.
			if (threadId == -1) {
				return null;
			}
			CopyOnWriteArrayList<ChatMessage> messages = new CopyOnWriteArrayList<>();
			messages.addAll(ApplicationController.getInstance().getMessageManager().loadMessagesByType(messageType, threadId,
					limit));
			return new MessagePage(messages.size(), messages);
		}
	}

	public class ThreadUpdateTask extends AsyncTask<ThreadModel, Void, Void> {
		@Override
		public Void doInBackground(ThreadModel... threads) {
			// Only the first thread argument is used; calling with none throws
			// ArrayIndexOutOfBoundsException.
			sendConfigRequest(threads[0]);
			return null;
		}
	}

	@TargetApi(11)
	public void updateUnreadState(ThreadModel p, int threadId) {
		new UpdateUnreadTask(threadId, p).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class UpdateUnreadTask extends AsyncTask<Void, Void, Void> {
		int threadId;
		ThreadModel thread;

		public UpdateUnreadTask(int threadId, ThreadModel mThread) {
			this.threadId = threadId;
			thread = mThread;
		}

		/**
		 * Clears the favorite flag and marks received unread messages as read in memory only;
		 * nothing here writes them to storage.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			Logger.debug(TAG, "UpdateUnreadMessageTask doInBackground");
			thread.setFavorite(false);
			CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
			// Iterating a CopyOnWriteArrayList walks a snapshot, so messages added meanwhile are
			// not visited and cause no ConcurrentModificationException.
			for(ChatMessage message:messages){
				if(message.getDirection().equals(MessageConstants.MessageDirection.received)){
					if(message.isUnread()){
						message.setUnread(false);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			notifyUnreadChanged(threadId);
		}
	}

	public void translateMessage(ChatMessage message, String language, int threadId) {
		String curMessage = message.getContent();
		String url = DomainConfig.getInstance(mApplication).getDomainUrl(AppConstants.BookUrlKeys
				.GG_TRANSLATE);
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String myNumber = contactCache.getMyNumber();
		String token = contactCache.getToken();
		ResfulString resfulString = new ResfulString(url);
		//put param
		resfulString.addParam("msisdn", contactCache.getMyNumber());
		resfulString.addParam("target", language);
		resfulString.addParam("timestamp", timeStamp);
		// The hashed string is myNumber, language, content, token and timestamp joined in this
		// order, keyed with the token. The timestamp param must carry the value that was hashed,
		// so both come from the one timeStamp variable.
		resfulString.addParam("security", SecurityHelper.getSecurityHash(mApplication, myNumber + language + curMessage +
						token +
						timeStamp
				, contactCache.getToken()));
		resfulString.addParam("q", curMessage);
		Logger.info(TAG, "url: " + resfulString.toString());
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.info(TAG, "response : " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only the first entry of data.translations is used. If any key is missing,
					// nothing is called back and the message is left untouched.
					if (jsonObject.has("data")) {
						JSONObject jsonObject1 = jsonObject.getJSONObject("data");
						if (jsonObject1.has("translations")) {
							JSONArray jsonArray = jsonObject1.getJSONArray("translations");
							if (jsonArray != null && jsonArray.length() > 0) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(0);
								if (jsonObject2.has("translatedText")) {
									String newContent = jsonObject2.getString("translatedText");
									newContent = TextHelper.fromHtml(newContent).toString();
									Logger.info(TAG, "newContent: " + newContent);
									processTranslateResponse(message, newContent, language);

								}
							}
						}
					}
				} catch (Exception e) {
					Logger.error(TAG, e);
					// A parse failure ends in processTranslateResponse with null, which only logs,
					// so the message keeps its previous translation state.
					processTranslateResponse(message, null, null);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error(TAG, "volleyError : ", error);
				processTranslateResponse(message, null, null);
			}
		};
		StringRequest request = new StringRequest(Request.Method.GET, resfulString.toString(),
				responseListener, errorListener);
		VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
	}

	/**
	 * Null or empty text leaves the message unchanged. Otherwise content, flag and language are
	 * set before the thread is notified.
	 */
	private void processTranslateResponse(ChatMessage message, String newContent, String lang) {
		if (!TextUtils.isEmpty(newContent)) {
			message.setTranslatedContent(newContent);
			message.setTranslated(true);
			message.setLanguageCode(lang);
			notifyUnreadChanged(message.getThreadId());
		} else {
			Logger.debug(TAG, "error processResponseTranslate");
		}
	}

	/**
	 * Returns the first message in the visible range (both ends inclusive) for which
	 * resetAutoplayVideo is true, and saves it before returning. Negative indices count as 0, and
	 * an empty list yields null.
	 */
	public ChatMessage findAutoPlayVideo(CopyOnWriteArrayList<ChatMessage> messages, int firstvisible,
										 int lastvisible) {
		int size = messages.size();
		Logger.info(TAG, "isAutoPlayMessageVideoFirstTime : " + size + " -- " + firstvisible + " -- " +
				lastvisible);
		if (lastvisible < 0) {
			lastvisible = 0;
		}
		if (firstvisible < 0) {
			firstvisible = 0;
		}
		// Clamps the last index to the list. With size 5 and lastvisible 5, the scan stops at
		// index 4. The k < size bound below still guards larger values such as lastvisible 9.
		int i = lastvisible >= size ? lastvisible - 1 : lastvisible;
		if (i < firstvisible) {
			// nothing visible to check
		} else {
			for (int k = firstvisible; k <= i && k < size; k++) {
				ChatMessage message = messages.get(k);
				if (resetAutoplayVideo(message)) {
					saveMessage(message);
					return message;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true for a null thread. For a type 1 thread the user has not joined, it shows a
	 * toast and returns true, but only when an activity is given. Otherwise it returns false.
	 */
	public boolean checkCanInvite(Activity activity, ThreadModel thread) {
		if (thread == null) {
			return true;
		}
		if (activity != null && thread.getThreadType() == 1 && !thread.isJoined()) {
			Toast.makeText(ApplicationController.getInstance(), resources.getString(R.string.e416_not_allow_invite),
					Toast.LENGTH_LONG).
					show();
			return true;
		}

		return false;
	}

	/**
	 * Returns true once the contact lookup starts, and the thread opens later from the callback.
	 * Returns false, with a toast, for an unparsable, own or invalid number.
	 */
	public boolean inviteByPhoneNumber(final BaseSlidingFragmentActivity activity, String phone) {
		String regionCode = mApplication.getAccountManager().getRegionCode();
		Phonenumber.PhoneNumber phoneNumberProto = PhoneNumberHelper.getInstance().parsePhoneNumber
				(mApplication.getPhoneNumberUtil(), phone, regionCode);
		if (phoneNumberProto == null) {
			activity.showToast(resources.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
			return false;
		}
		final String number = PhoneNumberHelper.getInstance().toLocalNumber(mApplication.getPhoneNumberUtil().format
				(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164));
		String myNumber = mApplication.getAccountManager().getJidNumber();
		// The self check runs before the validity check, so entering one's own number shows
		// msg_not_send_me even if the number would be invalid.
		if (ListUtils.isNotEmpty(number) && number.equals(myNumber)) {
			activity.showToast(resources.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
			return false;
		} else if (!PhoneNumberHelper.getInstance().isValidPhoneNumber(mApplication.getPhoneNumberUtil(),
				phoneNumberProto)) {
			activity.showToast(resources.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
			return false;
		}
		ArrayList<String> numberArrray = new ArrayList<String>();
		numberArrray.add(number);
		PhoneNumberHelper.getInstance().addRecentNumber(mApplication, number);
		activity.showLoadingDialog(null, resources
				.getString(R.string.waiting));
		ContactManager.getInstance(mApplication).getContactsInfo(numberArrray, new
				ContactManager.GetContactsCallback() {
					@Override
					public void onSuccess(ArrayList<PhoneContact> contactList) {
						activity.hideLoadingDialog();
						ConfigStore phoneBook = mApplication.getPhoneBook();
						mApplication.getAccountManager().notifyContactsChanged();
						// An unknown number is added as a new contact with status 0; otherwise
						// only the first returned contact is updated.
						if (contactList == null || contactList.isEmpty()) {
							PhoneContact contactAdd = new PhoneContact();
							contactAdd.setNumber(number);
							contactAdd.setStatus(0);
							phoneBook.addContact(contactAdd, true);
							ThreadModel thread = getOrCreateThread2(number);
							thread.ignoreFlagA(false);
							ActivityNavigator.openThread(activity, thread);
						} else {// contact exist
							phoneBook.updateContact(contactList.get(0), true, true);
							ActivityNavigator.openThread(activity, getOrCreateThread2(number));
						}
					}

					@Override
					public void onError(int errorCode) {
						activity.hideLoadingDialog();
						activity.showToast(resources.getString(R.string.e500_internal_server_error), Toast
								.LENGTH_SHORT);
					}
				});
		return true;
	}

	/**
	 * Runs the same checks as inviteByPhoneNumber, but hands the chosen thread and message back
	 * through setResultAndFinish.
	 */
	public void sendMessageToNumber(final BaseSlidingFragmentActivity activity, String phone, final
	ChatMessage message) {
		String regionCode = mApplication.getAccountManager().getRegionCode();
		Phonenumber.PhoneNumber phoneNumberProto = PhoneNumberHelper.getInstance().parsePhoneNumber
				(mApplication.getPhoneNumberUtil(), phone, regionCode);
		if (phoneNumberProto == null) {
			activity.showToast(resources.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
			return;
		}
		final String number = PhoneNumberHelper.getInstance().toLocalNumber(mApplication.getPhoneNumberUtil().format
				(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164));
		String myNumber = mApplication.getAccountManager().getJidNumber();
		if (number != null && myNumber.equals(number)) {
			activity.showToast(resources.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
			return;
		} else if (!PhoneNumberHelper.getInstance().isValidPhoneNumber(mApplication.getPhoneNumberUtil(),
				phoneNumberProto)) {
			activity.showToast(resources.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
			return;
		}
		ArrayList<String> numberArrray = new ArrayList<String>();
		numberArrray.add(number);
		PhoneNumberHelper.getInstance().addRecentNumber(mApplication, number);
		activity.showLoadingDialog(null, resources
				.getString(R.string.waiting));
		ContactManager.getInstance(mApplication).getContactsInfo(numberArrray, new
				ContactManager.GetContactsCallback() {
					@Override
					public void onSuccess(ArrayList<PhoneContact> contactList) {
						activity.hideLoadingDialog();
						ConfigStore phoneBook = mApplication.getPhoneBook();
						mApplication.getAccountManager().notifyContactsChanged();
						if (contactList == null || contactList.isEmpty()) {
							PhoneContact contactAdd = new PhoneContact();
							contactAdd.setNumber(number);
							contactAdd.setStatus(0);
							phoneBook.addContact(contactAdd, true);
							ThreadModel thread = getOrCreateThread2(number);
							thread.ignoreFlagA(false);
							setResultAndFinish(activity, thread, message);
						} else {// contact exist
							phoneBook.updateContact(contactList.get(0), true, true);
							setResultAndFinish(activity, getOrCreateThread2(number), message);
						}
					}

					@Override
					public void onError(int errorCode) {
						activity.hideLoadingDialog();
						activity.showToast(resources.getString(R.string.e500_internal_server_error), Toast
								.LENGTH_SHORT);
					}
				});
	}

	public void setResultAndFinish(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message) {
		Intent intent = new Intent();
		intent.putExtra("thread_message", thread);
		intent.putExtra("reeng_message", message);
		// The result must be set before finish for the caller to receive it. The extras are read
		// back under thread_message and reeng_message.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	public void insertLixiBanner(CopyOnWriteArrayList<ChatMessage> threadMessages, ThreadModel currentThread)  {
		Logger.info(TAG, "checkAndInsertMessageBannerLixi");
		// Only type 1 threads get the banner.
		if (currentThread == null || currentThread.getThreadType() != 1) {
			return;
		}

		CopyOnWriteArrayList<ChatMessage> messages = currentThread.getMessages();
		// Only the last element of the message list is checked, so a lixi banner is not added
		// twice in a row.
		if (!(messages == null || messages.isEmpty())) {
			ChatMessage firstMsg = messages.get(messages.size() - 1);
			if (firstMsg.getMessageType() == MessageConstants.MessageType.message_banner && "lixi".equals(firstMsg
					.getTag())) {
				return;
			}
		}
		boolean checklixi = LixiSender.getInstance(mApplication).canSendLixi(currentThread);
		if (checklixi) {
			// A snoozed banner is skipped even when a lixi can be sent.
			if (isBannerSnoozed(currentThread)) {
				return;
			}

			String contentMsg = resources
					.getString(R.string.last_msg_lixi);
			String myNUmber = mApplication.getAccountManager().getJidNumber();
			String friendNumber = "";
			if (currentThread.getThreadType() == 0) {
				friendNumber = currentThread.getSoloNumber();
			} else {
				friendNumber = currentThread.getServerId();
			}
			EmoticonRepository.parseEmoticons(mApplication, contentMsg);
			ChatMessage prepareMesg = new ChatMessage();
			prepareMesg.setPacketId(MessageIdGenerator.getInstance().generateId());
			prepareMesg.setReceiver(myNUmber);
			prepareMesg.setSender(friendNumber);
			prepareMesg.setTag("lixi");
			prepareMesg.setChatMode(2);
			prepareMesg.setThreadId(currentThread.getId());
			prepareMesg.setDirection(MessageConstants.MessageDirection.received);
			prepareMesg.setTime(TimeHelper.getCurrentTime());
			prepareMesg.setStatus(4);
			prepareMesg.setMessageType(MessageConstants.MessageType.message_banner);
			prepareMesg.setContent(contentMsg);
			// The banner goes into the in-memory thread first, then to storage through
			// insertNewMessage.
			insertMessage(currentThread, prepareMesg);
			Logger.info(TAG, "checkAndInsertMessageBannerLixi insert DB");
			mApplication.getMessageManager().insertNewMessage(prepareMesg, currentThread);
			// A failure to record the banner time is only logged; the inserted banner stays.
			try {
				saveBannerTime(currentThread);
			} catch (Exception e) {
				Logger.error(TAG, e);
			}
		}
	}

	public void sendPinMessage(ThreadModel currentThread, ChatMessage messageToPin,
							   BaseSlidingFragmentActivity activity, boolean unpin) {
		String thread = getThreadKey(currentThread, activity);

		String me = contactCache.getMyNumber();

		ChatMessage message = new ChatMessage();
		message.setPacketId(MessageIdGenerator.getInstance().generateId());
		message.setReceiver(thread);
		message.setSender(me);
		message.setChatMode(1);
		message.setStatus(6);
		message.setMessageType(MessageConstants.MessageType.pin_message);
		message.setDirection(MessageConstants.MessageDirection.send);
		message.setTime(new Date().getTime());

		// Pinning copies the content, the target packet id and the original sender (kept in tag),
		// and replaces the thread's draft detail with the pinned summary. Unpinning only sets the
		// action and resets the draft detail to an empty string.
		if (!unpin) {
			message.setContent(messageToPin.getContent());
			message.setAction(NotificationData.PinAction.ACTION_PIN.VALUE);
			message.setTargetType((long) NotificationData.NotificationKind.TYPE_MESSAGE.VALUE);
			message.setTargetPacketId(messageToPin.getPacketId());
			message.setTag(messageToPin.getSender());
			NotificationData nd = new NotificationData();
			nd.setContent(messageToPin.getContent());
			nd.setSender(messageToPin.getSender());
			nd.setPacketId(messageToPin.getPacketId());
			nd.setType(NotificationData.NotificationKind.TYPE_MESSAGE.VALUE);
			currentThread.replaceDraftDetail(nd);
		} else {
			message.setAction(NotificationData.PinAction.ACTION_UNPIN.VALUE);
			message.setTargetType((long) NotificationData.NotificationKind.TYPE_MESSAGE.VALUE);
			currentThread.createDraftDetail("");
		}

		prepareSendMessage(currentThread, currentThread.getThreadType(), message);
		Logger.info(TAG, "sendPinMessage insert DB");
		sendXmppMessage(message, currentThread);
		// The thread is saved and listeners are notified only after the pin message has been sent.
		saveThreadAsync(currentThread);
		notifyUnreadChanged(currentThread.getId());
	}
}
