/*
 * Keeps one registry of event listeners for the whole process, with a separate list for each
 * callback type, and passes each event to every listener in the matching list. Components register
 * through the add methods and unregister through the remove methods. Callers elsewhere invoke the
 * notify methods, which walk one list in registration order and call a single callback on each
 * entry. All lists live in the one instance returned by getInstance, so any notifier sees a
 * registration made anywhere else. Every list is a CopyOnWriteArrayList, so a callback may add or
 * remove listeners while a notify loop runs, and the loop keeps iterating the snapshot it started
 * with.
 */
package com.jalrolix.mocha.helper;

import app.call.ServerConfig.ConfigChangeListener;
import app.call.ServerConfig.ConfigListener;
import app.listener.AuthListener;
import app.listener.ContactChangeListener;
import app.listener.DummyCallback;
import app.listener.FeedMarker;
import app.listener.FeedStateListener;
import app.listener.OnEmptyListener;
import app.listener.OnNextPageListener;
import app.listener.LoadDataListener;
import app.listener.PauseListener;
import app.listener.PickerMarker;
import app.listener.LoadAllDoneListener;
import app.listener.ProfileChangeListener;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.PrefixModel;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.network.file.DownloadListener;
import com.jalrolix.mocha.network.file.DownloadRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each add method checks contains before adding, so a listener equal to one already in its list is
 * not added twice and gets each event once. Each remove does nothing for a listener that is not
 * registered. A listener that throws ends its notify loop, so the entries after it are not called
 * for that event and the exception reaches the caller of the notify method.
 */
public class ListenerManager {
	/**
	 * Tag passed to Logger for the "no listener" debug messages that most notify methods write
	 * when their list is empty.
	 */
	private static final String TAG = ListenerManager.class.getSimpleName();

	/**
	 * Four notify methods share this list: notifyContactsChanged, notifyRosterChanged,
	 * notifyContactListComplete and notifyPresenceChanged each call a different callback on the
	 * same entries.
	 */
	private CopyOnWriteArrayList<ContactChangeListener> contactListeners;
	private CopyOnWriteArrayList<ProfileChangeListener> profileListeners;
	private CopyOnWriteArrayList<LoadDataListener> loadDataListeners;
	private CopyOnWriteArrayList<OnEmptyListener> dataListeners;
	private CopyOnWriteArrayList<DummyCallback> extraListeners;
	/**
	 * Only notifyConfigBannerChanged reads this list. The other config events go to
	 * configListeners.
	 */
	private CopyOnWriteArrayList<ConfigChangeListener> bannerListeners;
	/**
	 * The add and remove methods for this list ignore a null listener, unlike those for the other
	 * lists.
	 */
	private CopyOnWriteArrayList<PickerMarker> genericListeners;
	private CopyOnWriteArrayList<FeedStateListener> feedListeners;
	private CopyOnWriteArrayList<FeedMarker> streamListeners;
	private CopyOnWriteArrayList<DownloadListener> fileListeners;
	private CopyOnWriteArrayList<AuthListener> readyListeners;
	private CopyOnWriteArrayList<LoadAllDoneListener> loadAllDoneListeners;
	/**
	 * Four notify methods share this list: notifyTabChanged, notifyConfigStickyBannerChanged,
	 * notifyConfigForceUpdateHomeChanged and notifyBackgroundHeaderChanged each call a different
	 * ConfigListener method on it.
	 */
	private CopyOnWriteArrayList<ConfigListener> configListeners;
	private CopyOnWriteArrayList<PrefixHelper.PrefixUpdateListener> prefixUpdateListeners;
	// Created lazily on the first registration
	private CopyOnWriteArrayList<PauseListener> lifecycleListeners;
	/**
	 * notifyLoginAnonymous calls onNextPage on each entry.
	 */
	private CopyOnWriteArrayList<OnNextPageListener> loginAnonymousListeners;

	private static ListenerManager instance;

	/**
	 * Creates every list except lifecycleListeners, so the notify methods for these lists find
	 * them non-null for the life of the instance.
	 */
	private ListenerManager() {
		contactListeners = new CopyOnWriteArrayList<>();
		profileListeners = new CopyOnWriteArrayList<>();
		loadDataListeners = new CopyOnWriteArrayList<>();
		dataListeners = new CopyOnWriteArrayList<>();
		extraListeners = new CopyOnWriteArrayList<>();
		bannerListeners = new CopyOnWriteArrayList<>();
		genericListeners = new CopyOnWriteArrayList<>();
		feedListeners = new CopyOnWriteArrayList<>();
		streamListeners = new CopyOnWriteArrayList<>();
		fileListeners = new CopyOnWriteArrayList<>();
		readyListeners = new CopyOnWriteArrayList<>();
		loadAllDoneListeners = new CopyOnWriteArrayList<>();
		configListeners = new CopyOnWriteArrayList<>();
		prefixUpdateListeners = new CopyOnWriteArrayList<>();
		loginAnonymousListeners = new CopyOnWriteArrayList<>();
	}


	/**
	 * Synchronized so that two threads calling this before the instance exists cannot each build
	 * one. Every later call returns the same object.
	 */
	public static synchronized ListenerManager getInstance() {
		if (instance == null) {
			instance = new ListenerManager();
		}
		return instance;
	}

	public void addContactListener(ContactChangeListener listener) {
		if (!contactListeners.contains(listener)) {
			contactListeners.add(listener);
		}
	}

	/**
	 * Both contains and remove compare by equals, so an equal listener object can unregister an
	 * entry that a different object registered.
	 */
	public void removeContactListener(ContactChangeListener listener) {
		if (contactListeners.contains(listener)) {
			contactListeners.remove(listener);
		}
	}

	/**
	 * This method and the other config notifiers share configListeners and differ only in which
	 * ConfigListener method they call.
	 */
	public void notifyConfigForceUpdateHomeChanged() {
		if (configListeners != null && !configListeners.isEmpty()) {
			for (ConfigListener listener : configListeners) {
				listener.onConfigForceUpdateHomeChanged();
			}
		} else Logger.d(TAG, "no listener for onConfigForceUpdateHomeChanged");
	}

	public void notifyConfigStickyBannerChanged() {
		if (configListeners != null && !configListeners.isEmpty()) {
			for (ConfigListener listener : configListeners) {
				listener.onConfigStickyBannerChanged();
			}
		} else Logger.d(TAG, "no listener for onConfigStickyBannerChanged");
	}

	/**
	 * Calls onContactsChanged, while notifyRosterChanged calls onRosterChanged on the same list. Keep
	 * the two apart when adding events.
	 */
	public void notifyContactsChanged() {
		if (contactListeners != null && !contactListeners.isEmpty()) {
			for (ContactChangeListener listener : contactListeners) {
				listener.onContactsChanged();
			}
		} else Logger.d(TAG, "no listener for contacts changed");
	}

	/**
	 * Calls onLoadDataComplete on loadDataListeners. notifyDataLoaded is separate: it calls
	 * onEmpty on the dataListeners list.
	 */
	public void notifyLoadDataComplete() {
		if (loadDataListeners != null && !loadDataListeners.isEmpty()) {
			for (LoadDataListener listener : loadDataListeners) {
				listener.onLoadDataComplete();
			}
		} else Logger.d(TAG, "no listener for load data complate");
	}

	/**
	 * Unlike its neighbours, this logs the empty case through Logger.log instead of Logger.d.
	 */
	public void notifyLoginAnonymous() {
		if (loginAnonymousListeners != null && !loginAnonymousListeners.isEmpty()) {
			for (OnNextPageListener listener : loginAnonymousListeners) {
				listener.onNextPage();
			}
		} else Logger.log(TAG, "no listener for mLoginAnonymousListener");
	}

	public void notifyRosterChanged() {
		if (contactListeners != null && !contactListeners.isEmpty()) {
			for (ContactChangeListener listener : contactListeners) {
				listener.onRosterChanged();
			}
		} else Logger.d(TAG, "no listener for roster changed");
	}

	/**
	 * Calls onAuthRequired on each AuthListener in readyListeners. With an empty list it returns
	 * without logging, as notifyLoadAllDone, notifyLifecycle and the two file notifiers also do.
	 */
	public void notifyReady() {
		if (readyListeners != null && !readyListeners.isEmpty()) {
			for (AuthListener listener : readyListeners) {
				listener.onAuthRequired();
			}
		}
	}

	public void notifyLoadAllDone() {
		if (loadAllDoneListeners != null && !loadAllDoneListeners.isEmpty()) {
			for (LoadAllDoneListener listener : loadAllDoneListeners) {
				listener.onLoadAllDone();
			}
		}
	}

	/**
	 * lifecycleListeners stays null until addLifecycleListener first runs, so this returns early
	 * instead of iterating a null list. After that, each PauseListener gets onPaused.
	 */
	public void notifyLifecycle() {
		if (this.lifecycleListeners == null) {
			return;
		}

		for (PauseListener listener : this.lifecycleListeners) {
			listener.onPaused();
		}
	}

	/**
	 * pos is passed unchanged to each contact listener's onContactListComplete.
	 */
	public void notifyContactListComplete(int pos) {
		if (contactListeners != null && !contactListeners.isEmpty()) {
			for (ContactChangeListener listener : contactListeners) {
				listener.onContactListComplete(pos);
			}
		} else Logger.d(TAG, "no listener for initContactListComplate");
	}

	/**
	 * The same list object goes to every listener, so a change one listener makes to it is visible
	 * to the listeners called after it.
	 */
	public void notifyPresenceChanged(ArrayList<Contact> listContactChange) {
		if (contactListeners != null && !contactListeners.isEmpty()) {
			for (ContactChangeListener listener : contactListeners) {
				listener.onPresenceChanged(listContactChange);
			}
		} else Logger.d(TAG, "no listener for presence changed");
	}

	public void addProfileListener(ProfileChangeListener listener) {
		if (!profileListeners.contains(listener)) {
			profileListeners.add(listener);
		}
	}

	public void removeProfileListener(ProfileChangeListener listener) {
		if (profileListeners.contains(listener)) {
			profileListeners.remove(listener);
		}
	}

	/**
	 * All three arguments are passed to onRequestFacebookChange unchanged.
	 */
	public void notifyFacebookRequest(String paramString1, String paramString2, int paramInt) {
		if (profileListeners != null && !profileListeners.isEmpty()){
			for (ProfileChangeListener profileListener : profileListeners) {
				profileListener.onRequestFacebookChange(paramString1, paramString2, paramInt);
			}
		} else {
			Logger.d(TAG, "no listener for onRequestFacebook changed");
		}
	}

	/**
	 * The value is logged before dispatch, so it appears in the log even when no listener is
	 * registered.
	 */
	public void notifyCoverChanged(String paramString) {
		Logger.d(TAG, "onCoverChange=" + paramString);
		if (profileListeners != null && !profileListeners.isEmpty()) {
			for (ProfileChangeListener profileListener : profileListeners) {
				profileListener.onCoverChange(paramString);
			}

		} else Logger.d(TAG, "no listener for onCoverChange");
	}

	public void notifyAvatarChanged(String paramUrl) {
		if (profileListeners != null && !profileListeners.isEmpty()) {
			for (ProfileChangeListener profileListener : profileListeners) {
				profileListener.onAvatarChange(paramUrl);
			}
		} else {
			Logger.d(TAG, "no listener for onAvatar changed");
		}
	}

	public void removeGenericListener(PickerMarker listener) {
		if (listener != null && genericListeners.contains(listener)) {
			genericListeners.remove(listener);
		}
	}

	public void removeDataListener(OnEmptyListener listener) {
		if (dataListeners.contains(listener)) {
			dataListeners.remove(listener);
		}
	}

	/**
	 * A null listener is ignored here, so this method never puts a null entry into
	 * genericListeners.
	 */
	public void addGenericListener(PickerMarker listener) {
		if (listener != null && !genericListeners.contains(listener)) {
			genericListeners.add(listener);
		}
	}

	/**
	 * Calls onEmpty on each entry of dataListeners, the list filled by addDataListener. Its
	 * empty-list message is the same text that notifyLoadDataComplete logs.
	 */
	public void notifyDataLoaded() {
		if (dataListeners != null && !dataListeners.isEmpty()) {
			for (OnEmptyListener dataListener : dataListeners) {
				dataListener.onEmpty();
			}
		} else Logger.d(TAG, "no listener for load data complate");
	}

	public void addDataListener(OnEmptyListener paramIListener) {
		if (!dataListeners.contains(paramIListener)) {
			dataListeners.add(paramIListener);
		}
	}

	public void addLoadDataListener(LoadDataListener listener) {
		if (!loadDataListeners.contains(listener)) {
			loadDataListeners.add(listener);
		}
	}

	public void removeLoadDataListener(LoadDataListener listener) {
		if (loadDataListeners.contains(listener)) {
			loadDataListeners.remove(listener);
		}
	}

	public void addFeedListener(FeedStateListener listener) {
		if (!feedListeners.contains(listener)) {
			feedListeners.add(listener);
		}
	}

	public void removeFeedListener(FeedStateListener listener) {
		if (feedListeners.contains(listener)) {
			feedListeners.remove(listener);
		}
	}

	/**
	 * Both flags go unchanged to onFeedUpdate on each feed listener. The same list also receives
	 * onPostFeedSuccess from notifyPostFeedSuccess.
	 */
	public void notifyFeedOnMediaChanged(boolean changed, boolean afterClose) {
		if (feedListeners != null && !feedListeners.isEmpty()) {
			for (FeedStateListener listener : feedListeners) {
				listener.onFeedUpdate(changed, afterClose);
			}
		} else Logger.d(TAG, "no listener for onNotifyFeedOnMedia");
	}

	public void removeExtraListener(DummyCallback listener) {
		if (extraListeners.contains(listener)) {
			extraListeners.remove(listener);
		}
	}

	public void removeBannerListener(ConfigChangeListener listener) {
		if (bannerListeners.contains(listener)) {
			bannerListeners.remove(listener);
		}
	}

	public void notifyPostFeedSuccess(FeedModelOnMedia feed) {
		if (feedListeners != null && !feedListeners.isEmpty()) {
			for (FeedStateListener listener : feedListeners) {
				listener.onPostFeedSuccess(feed);
			}
		} else Logger.d(TAG, "no listener for onPostFeedSuccess");
	}

	public void removeStreamListener(FeedMarker feedMarker) {
		if (streamListeners.contains(feedMarker)) {
			streamListeners.remove(feedMarker);
		}
	}

	public void removeFileListener(DownloadListener listener) {
		if (fileListeners.contains(listener)) {
			fileListeners.remove(listener);
		}
	}

	public void addExtraListener(DummyCallback listener) {
		if (!extraListeners.contains(listener)) {
			extraListeners.add(listener);
		}
	}

	public void removeLoadAllDoneListener(LoadAllDoneListener listener) {
		if (loadAllDoneListeners.contains(listener)) {
			loadAllDoneListeners.remove(listener);
		}
	}

	public void addBannerListener(ConfigChangeListener listener) {
		if (!bannerListeners.contains(listener)) {
			bannerListeners.add(listener);
		}
	}

	public void removeConfigListener(ConfigListener listener) {
		if (configListeners.contains(listener)) {
			configListeners.remove(listener);
		}
	}

	/**
	 * The same banner list object is passed to every listener.
	 */
	public void notifyConfigBannerChanged(ArrayList<BannerMocha> arrayList) {
		if (bannerListeners != null && !bannerListeners.isEmpty()) {
			for (ConfigChangeListener listener : bannerListeners) {
				listener.onConfigBannerChanged(arrayList);
			}
		} else Logger.d(TAG, "no listener for onConfigBannerChanged");
	}

	// Disables the shortcut of every home tab whose feature the config turns off
	private void ensureDefaultTabs(ApplicationController apps) {
		// Each of the seven tab types is checked on its own. A tab whose feature is enabled is
		// left alone, because this method only disables shortcuts and never re-enables one.
		if (!apps.getServerConfig().isVideoTabEnabled()) {
			ShortcutHelper.disableShortcut(ShortcutHelper.getShortcutId(HomeTab.TabType.tab_video), apps);
		}
		if (!apps.getServerConfig().isMovieTabEnabled()) {
			ShortcutHelper.disableShortcut(ShortcutHelper.getShortcutId(HomeTab.TabType.tab_movie), apps);
		}
		if (!apps.getServerConfig().isMusicTabEnabled()) {
			ShortcutHelper.disableShortcut(ShortcutHelper.getShortcutId(HomeTab.TabType.tab_music), apps);
		}
		if (!apps.getServerConfig().isNewsTabEnabled()) {
			ShortcutHelper.disableShortcut(ShortcutHelper.getShortcutId(HomeTab.TabType.tab_news), apps);
		}
		if (!apps.getServerConfig().isStrangerTabEnabled()) {
			ShortcutHelper.disableShortcut(ShortcutHelper.getShortcutId(HomeTab.TabType.tab_stranger), apps);
		}
		if (!apps.getServerConfig().isHotTabEnabled()) {
			ShortcutHelper.disableShortcut(ShortcutHelper.getShortcutId(HomeTab.TabType.tab_hot), apps);
		}
		if (!apps.getServerConfig().isTiinTabEnabled()) {
			ShortcutHelper.disableShortcut(ShortcutHelper.getShortcutId(HomeTab.TabType.tab_tiins), apps);
		}
	}

	public void addStreamListener(FeedMarker feedMarker) {
		if (!streamListeners.contains(feedMarker)) {
			streamListeners.add(feedMarker);
		}
	}

	public void addFileListener(DownloadListener listener) {
		if (!fileListeners.contains(listener)) {
			fileListeners.add(listener);
		}
	}

	/**
	 * Calls onSuccess with the same request on every file listener. The loop does not match
	 * listeners to requests, so each listener receives every download reported here.
	 */
	public void notifyFileEvent(DownloadRequest request) {
		if (fileListeners == null || fileListeners.isEmpty()) {
			return;
		}

		for (DownloadListener listener : this.fileListeners) {
			listener.onSuccess(request);
		}
	}

	/**
	 * All four values go unchanged to each listener's onProgress. With no listeners it returns
	 * without logging.
	 */
	public void notifyFileProgress(DownloadRequest download, long progressVal, long totalVal, int percentage) {
		if (this.fileListeners != null && !this.fileListeners.isEmpty()){
			for (DownloadListener listener : this.fileListeners) {
				listener.onProgress(download, progressVal, totalVal, percentage);
			}
		}

	}

	public void addLoadAllDoneListener(LoadAllDoneListener listener) {
		if (!loadAllDoneListeners.contains(listener)) {
			loadAllDoneListeners.add(listener);
		}
	}

	public void removePrefixUpdateListener(PrefixHelper.PrefixUpdateListener listener) {
		if (prefixUpdateListeners.contains(listener)) {
			prefixUpdateListeners.remove(listener);
		}
	}

	public void addConfigListener(ConfigListener listener) {
		if (!configListeners.contains(listener)) {
			configListeners.add(listener);
		}
	}

	public void addLoginAnonymousListener(OnNextPageListener loginAnonymousListener) {
		if (!loginAnonymousListeners.contains(loginAnonymousListener)) {
			loginAnonymousListeners.add(loginAnonymousListener);
		}
	}

	public void removeLoginAnonymousListener(OnNextPageListener listener) {
		if (loginAnonymousListeners.contains(listener)) {
			loginAnonymousListeners.remove(listener);
		}
	}

	/**
	 * The steps run in a fixed order: reload the tabs, notify config listeners, then disable
	 * shortcuts. A listener that reads HomeTab inside onConfigTabChanged therefore sees the
	 * reloaded tabs, and shortcuts change only after every listener has returned.
	 */
	public void notifyTabChanged(ApplicationController apps) {
 		HomeTab.getInstance(apps).reloadTabs();
		if (configListeners != null && !configListeners.isEmpty()) {
			for (ConfigListener listener : configListeners) {
				listener.onConfigTabChanged();
			}
		} else Logger.d(TAG, "no listener for onConfigTabChanged");

		// This call sits outside the if/else, so it runs even when no config listener is
		// registered.
		this.ensureDefaultTabs(apps);
	}

	/**
	 * Before the first addLifecycleListener the list is null and this does nothing.
	 * CopyOnWriteArrayList.remove already ignores an absent element, so no contains check is
	 * needed.
	 */
	public void removeLifecycleListener(PauseListener listener) {
		if (this.lifecycleListeners != null) {
			this.lifecycleListeners.remove(listener);
		}
	}

	public void addPrefixUpdateListener(PrefixHelper.PrefixUpdateListener listener) {
		if (!prefixUpdateListeners.contains(listener)) {
			prefixUpdateListeners.add(listener);
		}
	}

	/**
	 * The same set object goes to each listener's onPrefixUpdated.
	 */
	public void notifyPrefixUpdate(HashSet<PrefixModel> set) {
		if (prefixUpdateListeners != null && !prefixUpdateListeners.isEmpty()) {
			for (PrefixHelper.PrefixUpdateListener listener : prefixUpdateListeners) {
				listener.onPrefixUpdated(set);
			}
		} else {
			Logger.d(TAG, "no listener for mPrefixUpdateListThread");
		}
	}

	public void notifyBackgroundHeaderChanged() {
		if (configListeners != null && !configListeners.isEmpty()) {
			for (ConfigListener listener : configListeners) {
				listener.onConfigBackgroundHeaderHomeChange();
			}
		} else Logger.d(TAG, "no listener for onConfigBackgroundHeaderHomeChange");
	}

	/**
	 * Once created, the list is kept even after its last listener is removed, so notifyLifecycle
	 * then iterates an empty list instead of returning early.
	 */
	public void addLifecycleListener(PauseListener listener) {
		if (this.lifecycleListeners == null) {
			this.lifecycleListeners = new CopyOnWriteArrayList();
		}

		if (!this.lifecycleListeners.contains(listener)) {
			this.lifecycleListeners.add(listener);
		}
	}
}
