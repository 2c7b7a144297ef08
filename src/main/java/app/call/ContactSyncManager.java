/*
 * Reacts to changes in the device's phone-number contacts by starting background work chosen from
 * the pending action code. A ContactObserver registered on the Phone content URI reads the shared
 * action field on each change. It then reloads contacts from the local database, inserts the
 * newest contact, does nothing, or syncs with the server through the PhoneBook. Each kind of work
 * runs as an AsyncTask on the shared thread pool, and starting one cancels the previous task of
 * the same kind. getInstance hands out one shared instance, though the constructor is also public.
 */
package app.call;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.PermissionUtils;
import c.g.b.menu.Logger;

public class ContactSyncManager {
    private final String tag = ContactSyncManager.class.getSimpleName();
    private Context context;
    /**
     * Pending action code read by ContactObserver.onChange; the value 0 at construction and the
     * value -1 after a database load both fall to the default branch, which starts a server sync.
     */
    private int action;
    private PhoneBook dataManager;
    private ContactSyncTask syncContactTask;// tac vu dong do danh ba cua
                                            // user
    private ContactLoadTask loadContactTask;// tac vu do contact tu trong db len
                                            // memmory
    private InsertLastContactTask insertLastContactTask;
    private ContactObserver contactObserver;
    private ApplicationController app;
    private static ContactSyncManager instance;

    public ContactSyncManager(Context c) {
        this.action = 0;
        this.context = c;
        // The application context must be an ApplicationController, or this cast throws
        // ClassCastException; the PhoneBook and message business used by every task come from it.
        app = (ApplicationController) context.getApplicationContext();
        this.dataManager = app.getPhoneBook();
    }

    private void loadContacts() {
        // Cancelling with true interrupts a running load before the new one is queued, so only the
        // newest load task is referenced.
        if (loadContactTask != null) {
            loadContactTask.cancel(true);
            loadContactTask = null;
        }
        loadContactTask = new ContactLoadTask();
        loadContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void insertLastContact() {
        // The newest contact is inserted only while the full contact list is not yet in memory;
        // once it is loaded, change notifications with this action start nothing.
        if (!dataManager.isContactsLoaded()) {
            if (insertLastContactTask != null) {
                insertLastContactTask.cancel(true);
                insertLastContactTask = null;
            }

            insertLastContactTask = new InsertLastContactTask();
            insertLastContactTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void syncContacts() {
        // Skips when the PhoneBook reports no sync is needed or a sync is already running, so
        // repeated change notifications do not stack server syncs.
        if (dataManager.needsSync() && !dataManager.isSyncing()) {
            if (syncContactTask != null) {
                syncContactTask.cancel(true);
                syncContactTask = null;
            }
            syncContactTask = new ContactSyncTask();
            syncContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void unregisterObserver() {
        ContactObserver contactProvider = contactObserver;
        if (contactProvider != null) {
            Logger.d(tag, "unRegisterContactProvider---contactProvider != null");
            // The field is kept after unregistering, so a later registerObserver reuses the same
            // observer instance.
            context.getApplicationContext().getContentResolver().unregisterContentObserver(contactProvider);
        }
    }

    public static synchronized ContactSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSyncManager(context);
        }
        return instance;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void registerObserver() {
        if (contactObserver == null) {
            // new Handler() binds to the calling thread's Looper, so registerObserver must run on
            // a thread that has one, and onChange is delivered on that thread.
            contactObserver = new ContactObserver(new Handler());
            Logger.d(tag, "registerContactProvider---contactProvider == null");
        }
        // Without WRITE_CONTACTS granted, the observer is created but never registered, so no
        // contact change starts any task.
        if (PermissionUtils.isPermissionGranted(app, Manifest.permission.WRITE_CONTACTS))
            context.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contactObserver);
    }

    private class ContactSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a pool thread and does three steps in this order within one task: pull
            // server data, rebuild the contact list, refresh the contact threads.
            Logger.i(tag, " SyncContact sync: -> ");
            dataManager.syncFromServer();

            dataManager.updateContactList();

            app.getMessageBusiness().refreshContactThreads();
            return null;
        }
    }


    /**
     * load contact tu db
     */
    private class ContactLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            dataManager.loadContactsFromDb();
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Notify view changed
            ListenerManager.getInstance().notifyContactsChanged();
            // no pending action any more
            action = -1;
            super.onPostExecute(result);
        }
    }

    private class InsertLastContactTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            Logger.i(tag, "insertNewContactLastId->: ");
            ContactInfo lastInFo = dataManager.getLastContact();
            // When the PhoneBook has no last contact, nothing is refreshed or saved.
            if (lastInFo != null) {
                app.getMessageBusiness().refreshContactThreads();
                dataManager.saveLastContact(lastInFo,lastInFo.getId());
            }
            return null;
        }
    }

 /*==============================Local Content Observer=============================================*/

    public class ContactObserver extends ContentObserver {
        private final String tag = ContactObserver.class.getSimpleName();

        public ContactObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
            Logger.i(tag, " onChange selfChange: -> " + selfChange + " mAction = " + action);
            // Example: after setAction(1008) each change reloads from the database; after
            // setAction(1003) changes are ignored until the action is set again.
            switch (action) {
                case 1008:
                    loadContacts();
                    break;
                case 1002:
                    insertLastContact();
                    break;
                case 1003:
                case 1004:
                    // nothing to do
                    break;
                default:
                    syncContacts();
                    break;

            }

            super.onChange(selfChange);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only calls super; ContentObserver's default forwards to onChange(boolean), so the
            // action switch still runs when the platform calls this overload.
            super.onChange(selfChange, uri);
        }


    }


}
