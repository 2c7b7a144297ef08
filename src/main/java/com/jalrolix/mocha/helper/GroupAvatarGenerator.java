/*
 * Builds group-chat avatars by composing member pictures into a grid. Callers queue
 * ThreadAvatarSetter requests through requestAvatar. A single worker thread, started by the first
 * request, takes them one at a time, loads member bitmaps synchronously through Glide, composes
 * them, saves the result as a PNG and shows it in the setter's ImageView if that view still
 * belongs to the thread. Separately, getGroupAvatar serves bitmaps from an in-memory cache keyed
 * by thread id and fills it with an AsyncTask that reports to a listener. Saved paths live in
 * SharedPreferences under "avatar_group_" plus the thread id.
 */
package com.jalrolix.mocha.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.ui.BitmapGridComposer;

import app.call.PhoneBook;
import c.g.b.menu.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

public class GroupAvatarGenerator implements Runnable {
    public static final String TAG = GroupAvatarGenerator.class.getSimpleName();
    private static GroupAvatarGenerator instance;
    /**
     * Pending requests; the same object is the monitor the worker waits on and requestAvatar
     * notifies.
     */
    private final Queue<ThreadAvatarSetter> requestQueue;
    /**
     * Null until requestAvatar starts the worker; only requestAvatar assigns a thread, and only
     * while this is still null.
     */
    private Thread thread;
    private boolean stopped;
    private ApplicationController app;
    private Bitmap defaultAvatar;
    private Bitmap defaultGroupAvatar;
    private SharedPreferences prefs;
    /**
     * Pixel size from avatar_small_size, used both for thumbnail URLs and as the Glide target size
     * of each member bitmap.
     */
    private int avatarSize;
    /**
     * LruCache's default sizeOf counts entries, so up to 2048 bitmaps are held, keyed by thread
     * id.
     */
    private LruCache<Integer, Bitmap> avatarCache;

    /**
     * Both default bitmaps are decoded once, so every fallback reuses the same instances.
     */
    private GroupAvatarGenerator(ApplicationController application) {
        new HashMap<>();
        thread = null;
        this.app = application;
        requestQueue = new LinkedBlockingQueue<>();
        defaultAvatar = BitmapFactory.decodeResource(application.getResources(), R.drawable.ic_avatar_default);
        defaultGroupAvatar = BitmapFactory.decodeResource(application.getResources(), R.drawable.ic_group_default);
        prefs = application.
                getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        avatarSize = (int) application.getResources().getDimension(R.dimen.avatar_small_size);
        avatarCache = new LruCache<>(2048);
    }

    /**
     * Lazily creates the shared instance; later calls ignore their argument.
     */
    public static synchronized GroupAvatarGenerator getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new GroupAvatarGenerator(application);
        }
        return instance;
    }

    /**
     * Each request is regenerated only when updateThreadAvatarFile returns true or the setter
     * forces it; finish() is then called either way. An exception skips finish(), is logged, and
     * the loop goes on to the next request.
     */
    public void run() {
        ThreadAvatarSetter setter;
        while (!stopped) {
            try {
                Logger.d(TAG, "run requestGenGroupAvatar");
                setter = takeRequest();
                ThreadModel threadModel = setter.getThreadModel();
                String avatarUrl = threadModel.computeHash(app);
                int threadId = threadModel.getId();
                Logger.i(TAG, "G-" + threadId + " Runnable ");

                if (app.getAvatarLoader().updateThreadAvatarFile(this, avatarUrl, threadModel, avatarSize) ||
                        setter.isForceGenerate()) {
                    Logger.i(TAG, "G-" + threadId + " token changed ");
                    ArrayList<Bitmap> bitmapList = new ArrayList<>();
                    Bitmap bitmap;
                    List<Contact> contacts = getGroupMemberList(threadModel.getPhoneNumbers());
                    Contact contact;
                    // Only the first four contacts are loaded; getGroupMemberList puts members
                    // with avatars first, so those are the ones used.
                    final int count = 4;
                    int N = contacts.size();
                    for (int i = 0; i < N; i++) {
                        if (i < count) {
                            contact = contacts.get(i);
                            String lastChangeAvatar = null;
                            // Contacts not flagged isReeng pass a null token, so loadMemberAvatar
                            // gives them the default avatar.
                            if (contact.isReeng()) {
                                lastChangeAvatar = contact.getLastChangeAvatar();
                            }
                            String phoneNumber = contact.getPhoneNumber();
                            bitmap = loadMemberAvatar(phoneNumber, lastChangeAvatar, threadId);
                            bitmapList.add(bitmap);
                        } else {
                            break;
                        }
                    }
                    ensureDefaultBitmap(setter, bitmapList);
                    generateAndSaveAvatar(bitmapList, setter, threadId);

                }
                setter.finish();
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Polling and waiting inside the same synchronized block means a request offered after an
     * empty poll cannot be missed: requestAvatar's notifyAll needs the monitor, which is only
     * released once wait() has begun. An interrupt is logged and the loop waits again.
     */
    private ThreadAvatarSetter takeRequest() {
        ThreadAvatarSetter avatarSetter;
        while (true) {
            synchronized (requestQueue) {
                avatarSetter = requestQueue.poll();
                if (avatarSetter != null)
                    return avatarSetter;
                try {
                    requestQueue.wait();
                } catch (InterruptedException e) {
                    Logger.e(TAG, "InterruptedException", e);
                }
            }
        }
    }

    public int getAvatarSize() {
        return avatarSize;
    }

    /**
     * Removes the file Glide holds for this url, so the next load reads the newly saved image
     * rather than the old copy.
     */
    private void deleteCachedFile(String url) {
        final File imageFile = getCachedImageFile(url);
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
        }
    }

    /**
     * Blocks until Glide resolves the file, so it must run off the main thread; a failed or
     * interrupted download returns null.
     */
    private File getCachedImageFile(String url) {
        File file = null;
        try {
            file = Glide.with(app)
                    .downloadOnly()
                    .load(url)
                    .submit()
                    .get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * if only have 1 member in group, cho avatar = default member
     */
    private void ensureDefaultBitmap(ThreadAvatarSetter setter, ArrayList<Bitmap> bitmapList) {
        if (bitmapList.size() <= 1) {
            bitmapList.set(0, defaultAvatar);
        }
    }

    /**
     * Returns "" when nothing is stored. If the key holds a non-String value, getString throws
     * ClassCastException, so the entry is removed and "" is returned.
     */
    public String getSavedAvatarPath(int threadId) {
        String key = "avatar_group_" + threadId;
        String path = "";
        try {
            path = prefs.getString(key, "");
        } catch (ClassCastException e) {
            Logger.e(TAG, "ClassCastException", e);
            prefs.edit().remove(key).apply();
        }
        return path;
    }

    private void generateAndSaveAvatar(ArrayList<Bitmap> bitmapList,
                                       ThreadAvatarSetter setter,
                                       int threadId) {
        // composeGrid gets the setter's size and member count; a null result means nothing is
        // saved or shown.
        final Bitmap result = BitmapGridComposer.composeGrid(null, setter.getAvatarSize(),
                bitmapList, setter.getMemberCount(), 0.15f);
        if (result != null) {
            Logger.i(TAG, "G-" + threadId + " gen AndSaveAvatar: success ");
            ImageHelper.getInstance(app);
            String path = ImageHelper.getAvatarGroupPath(threadId);
            ImageHelper.saveBitmap(result, path,
                    Bitmap.CompressFormat.PNG);
            Logger.i(TAG, "G-" + threadId + " gen AndSaveAvatar: clear cache: " + path);
            deleteCachedFile("file://" + path);
            final ImageView imageView = setter.getImageView();
            // The view may have been reused for another thread while this ran on the worker, so it
            // is only updated if its tag still equals this thread id as a string. setImageBitmap
            // is posted to the main looper because views must be touched on the UI thread.
            if (imageView.getTag() != null && imageView.getTag().equals(String.valueOf(threadId))) {
                imageView.postInvalidate();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(result);
                    }
                });
            }
        }
    }

    public Bitmap getCachedBitmap(int threadId) {
        return avatarCache.get(threadId);
    }

    /**
     * Loads one member thumbnail synchronously at avatarSize. A null phone, a null or empty token,
     * a null URL or any load error leaves bitmap null, and defaultAvatar is used instead.
     */
    private Bitmap loadMemberAvatar(String phone, String lastChangeAvatar, int threadId) {
        Bitmap bitmap = null;
        try {
            if (phone != null && lastChangeAvatar != null) {
                if (lastChangeAvatar.length() > 0) {
                    String avatarUrl = app.getAvatarLoader().
                            buildDefaultThumbnailUrl(lastChangeAvatar, phone, avatarSize);
                    if (avatarUrl != null) {
                        bitmap = Glide.with(app).asBitmap()
                                .load(avatarUrl)
                                .submit(avatarSize, avatarSize)
                                .get();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "setAvatar", e);
        }
        if (bitmap == null) {
            bitmap = defaultAvatar;
        }
        return bitmap;
    }

    /**
     * Enqueues the request. The first call starts the worker, which finds it on its first poll;
     * later calls wake the waiting worker with notifyAll.
     */
    public void requestAvatar(ThreadAvatarSetter setter) {
        Logger.d(TAG, "requestGenGroupAvatar");
        requestQueue.offer(setter);
        if (thread == null) {
            stopped = false;
            thread = new Thread(this);
            thread.start();
        } else {
            synchronized (requestQueue) {
                requestQueue.notifyAll();
            }
        }
    }

    /**
     * Members with avatars are inserted at index, so they keep their order ahead of the rest;
     * index counts only them, and the loop stops once four are found. Example with phones a
     * (avatar), b (none), c (avatar): [a], then [a,b], then c goes in at 1 giving [a,c,b]; size 3
     * is below 4, so the current user is appended, giving [a,c,b,self].
     */
    public List<Contact> getGroupMemberList(ArrayList<String> phoneNumberList) {
        List<Contact> groupMemberList = new ArrayList<>();
        Contact contact;
        PhoneBook phoneBook = app.getPhoneBook();
        int index = 0;
        for (String phoneNumber : phoneNumberList) {
            final int N = 4;
            if (index > N - 1) {
                break;
            } else {
                contact = phoneBook.getContact(phoneNumber);
                if (contact != null) {
                    // members with an avatar are moved to the front
                    if (contact.isReeng() && !TextUtils.isEmpty(contact.getLastChangeAvatar())) {
                        groupMemberList.add(index, contact);
                        index++;
                    } else {
                        groupMemberList.add(contact);
                    }
                } else {
                    // load thong tin tu ExpirableMedia
                    ExpirableMedia expirableMedia = phoneBook.getExpirableMedia(phoneNumber);
                    // When the phone book has no contact, an ExpirableMedia of type 1 with a thumb
                    // key is converted and placed among the avatar members; otherwise a Contact
                    // holding only the phone number goes at the end.
                    if (expirableMedia != null
                            && expirableMedia.getMediaType() == 1
                            && !TextUtils.isEmpty(expirableMedia.getThumbKey())) {
                        groupMemberList.add(index, phoneBook.toContact(expirableMedia));
                        index++;
                    } else {
                        contact = new Contact();
                        contact.setPhoneNumber(phoneNumber);
                        groupMemberList.add(contact);
                    }
                }
            }
        }
        // With fewer than four entries, the current user is added with state 1 and their own
        // avatar token, so they take a grid slot.
        if (groupMemberList.size() < 4) {
            UserInfo2 currentUser = app.getAccountManager().getCurrentUser();
            contact = new Contact();
            contact.setPhoneNumber(currentUser.getJidNumber());
            contact.setState(1);
            contact.setLastChangeAvatar(currentUser.getLastChangeAvatar());
            groupMemberList.add(contact);
        }
        return groupMemberList;
    }

    /**
     * Writes under the key getSavedAvatarPath reads; apply() commits asynchronously.
     */
    public void saveAvatarPath(int threadId, String path) {
        String key = "avatar_group_" + threadId;
        prefs.edit().putString(key, path).apply();
    }

    /**
     * Only threads of type 1 have a generated file; it is deleted, and Glide's file for that path
     * is removed too.
     */
    public void deleteGroupAvatar(ThreadModel threadModel) {
        if (threadModel == null) {
            return;
        }
        if (threadModel.getThreadType() == 1) {
            String currentPath = ImageHelper.getAvatarGroupPath(threadModel.getId());
            if (!TextUtils.isEmpty(currentPath)) {
                File avatar = new File(currentPath);
                if (avatar.exists()) {
                    avatar.delete();
                }
                deleteCachedFile(currentPath);
            }
        }
    }

    /**
     * A cache hit returns at once. Otherwise defaultAvatar is returned immediately, and a
     * background task computes the real bitmap, caches it and passes it to the listener. Each
     * uncached call starts its own task.
     */
    @SuppressLint("StaticFieldLeak")
    public synchronized Bitmap getGroupAvatar(final ThreadModel threadModel, final OnAvatarLoadedListener avatarLoadedListener) {
        final int threadId = threadModel.getId();
        Bitmap cachedAvatar = avatarCache.get(threadId);
        if (cachedAvatar != null) {
            return cachedAvatar;
        }

        new AsyncTask<ThreadModel, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(ThreadModel... params) {
                ThreadModel model = params[0];
                if (model == null) {
                    return defaultAvatar;
                }

                // With no avatar of its own, the thread gets a grid of at most three member
                // bitmaps taken from its extras, limited also by the number of avatar members.
                String avatar = model.getAvatar();
                if (TextUtils.isEmpty(avatar)) {
                    ArrayList<Bitmap> bitmaps = new ArrayList<>();
                    ArrayList<Object> avatarObjects = app.getAvatarLoader().getAvatarMembers(model);

                    int maxAvatars = 3;
                    for (int i = 0; i < avatarObjects.size() && i < maxAvatars; i++) {
                        if (model.getExtras().size() > i) {
                            bitmaps.add(loadBitmapFromSource(model.getExtras().get(i)));
                        }
                    }
                    int size = (int) app.getResources().getDimension(R.dimen.item_thread_avatar_height);
                    int numberOfMembers = model.getMembers(app).size();
                    // A single-member thread gets the group default image instead of a grid.
                    if (numberOfMembers == 1) {
                        return defaultGroupAvatar;
                    }
                    int maxMembersForGrid = 3;
                    // Slot count is min(members, 3). For example, 5 members with one loaded bitmap
                    // give 3 slots, so two defaultAvatar bitmaps are added below.
                    int rows = Math.min(numberOfMembers, maxMembersForGrid);
                    Logger.i(TAG, "before size bitmap: " + bitmaps.size() + " size group: " + rows);

                    // fill missing slots with the default avatar
                    while (bitmaps.size() < rows) {
                        bitmaps.add(defaultAvatar);
                    }
                    Logger.i(TAG, "after size bitmap: " + bitmaps.size() + " size group: " + rows);

                    return BitmapGridComposer.composeGrid(null, size, bitmaps, rows, 0.15f);
                }

                // A thread with its own avatar uses the avatar loader's cached bitmap, or loads it
                // through Glide when there is none.
                Bitmap bitmap = app.getAvatarLoader().getCachedBitmap(avatar, model.getId());
                if (bitmap != null) {
                    return bitmap;
                } else {
                    return loadBitmapFromSource(avatar);
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Runs on the main thread; the result is cached even when it is a default, so
                // later calls return it without starting a task.
                avatarCache.put(threadId, bitmap);
                avatarLoadedListener.onAvatarLoaded(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, threadModel);
        return defaultAvatar;
    }


    /**
     * Only String sources are loaded, synchronously, so this must run off the main thread. Null,
     * any other type, or a load error gives defaultAvatar.
     */
    private Bitmap loadBitmapFromSource(Object source) {
        Bitmap bitmap = null;
        try {
            if (source != null) {
                if (source instanceof String) {
                    bitmap = Glide.with(app).asBitmap()
                            .load(((String) source))
                            .submit(avatarSize, avatarSize)
                            .get();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "setAvatar", e);
        }

        if (bitmap == null) {
            bitmap = defaultAvatar;
        }
        return bitmap;
    }

    public void removeCachedBitmap(int threadId) {
        avatarCache.remove(threadId);
    }

    public void putCachedBitmap(int threadId, Bitmap bitmap) {
        avatarCache.put(threadId, bitmap);
    }

    /**
     * Empties the in-memory avatar cache; files on disk and saved paths are kept.
     */
    public void clearCache() {
        avatarCache.evictAll();
    }

    /**
     * Only marks each type-1 thread containing the number as dirty; no avatar is regenerated here.
     */
    public void onMemberInfoChanged(String number) {
        Logger.d(TAG, "changeInfoAvatarGroup: " + number);
        for (ThreadModel threadModel : app.getMessageBusiness().getThreads()) {
            if (threadModel.getThreadType() == 1) {
                if (threadModel.getJoinedNumbers().contains(number)) {
                    threadModel.setDirty(true);
                }
            }
        }
    }

    public interface OnAvatarLoadedListener {
        void onAvatarLoaded(Bitmap avatar);
    }
}
