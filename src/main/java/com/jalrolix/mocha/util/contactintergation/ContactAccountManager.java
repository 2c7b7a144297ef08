/*
 * Manages the app's contact-sync account on top of Android's AccountManager, through one lazily
 * created shared instance. checkAccountSettings adds the account under a fixed name and switches
 * on automatic contact sync for it. It does this only when the app's own account settings enable
 * both automatic contact sync and contact integration. ContactAccountAuthenticator calls it on
 * add-account requests. deleteAllAccounts removes every account of the app's type.
 */
package com.jalrolix.mocha.util.contactintergation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;

public class ContactAccountManager {
    private static final String tag = "d";
    @SuppressLint("StaticFieldLeak")
    private static ContactAccountManager instance;
    private final AccountManager accountManager;

    private ContactAccountManager(@NonNull Context context) {
        accountManager = AccountManager.get(context);
    }

    /**
     * Only the first call's context is used; later calls return that instance and ignore their
     * argument.
     */
    public static ContactAccountManager getInstance(@NonNull Context context) {
        if (instance == null)
            instance = new ContactAccountManager(context);
        return instance;
    }

    public void deleteAllAccounts() {
        // removeAccountExplicitly exists only from API 22 (LOLLIPOP_MR1) on, so on older devices
        // this method removes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        try {
            Account[] accounts = accountManager.getAccountsByType(ContactConstants.ACCOUNT_TYPE);
            if (accounts != null && accounts.length > 0) {
                Logger.i(tag, "size account  = " + accounts.length);
                for (Account account:
                        accounts) {
                    Logger.i(tag, "account name: " + account.name);
                    // Null entries and accounts with an empty name are skipped; the rest are
                    // removed through a new Account built from the name and the app's type.
                    if (account != null && !TextUtils.isEmpty(account.name)) {
                        accountManager.removeAccountExplicitly(new Account(account.name, ContactConstants.ACCOUNT_TYPE));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop, so accounts not yet reached stay in place, and the
            // error is only logged.
            Logger.e(tag, "Exception deleteallaccount", e);
        }
    }

    public void checkAccountSettings() {
        if (ApplicationController.getInstance().getAccountManager().isContactSyncAutomatically()
                && ApplicationController.getInstance().getAccountManager().isContactIntegration()) {
            // The sync adapter runs only for an existing account with sync turned on.
            Account account = new Account(ContactConstants.ACCOUNT_NAME, ContactConstants.ACCOUNT_TYPE);
            // addAccountExplicitly returns false when the account already exists; that result is
            // ignored, so repeated calls just reapply the sync flags below.
            accountManager.addAccountExplicitly(account, null, null);
            // A value of 1 marks the account syncable for the contacts authority; without it the
            // automatic-sync flag has no effect.
            ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        }
    }
}
