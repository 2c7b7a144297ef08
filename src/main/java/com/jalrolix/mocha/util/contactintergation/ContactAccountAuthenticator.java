/*
 * Acts as the Android account authenticator behind the contact-sync account, delegating account
 * creation to the shared ContactAccountManager. An add-account request never creates anything
 * itself; it asks the manager to add the account, which happens only if the app's contact settings
 * allow it. A token request returns only the account's name and type, and every other operation
 * returns null.
 */
package com.jalrolix.mocha.util.contactintergation;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

public class ContactAccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Comes from ContactAccountManager.getInstance, so this authenticator shares the app-wide
     * instance and its AccountManager.
     */
    private ContactAccountManager contactAccountManager;

    ContactAccountAuthenticator(Context context) {
        super(context);
        contactAccountManager = ContactAccountManager.getInstance(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // Whether an account results depends entirely on checkAccountSettings: with automatic
        // contact sync or contact integration turned off, this call adds nothing.
        contactAccountManager.checkAccountSettings();
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // No KEY_AUTHTOKEN is put in the result, so callers get back just the account's identity
        // and no token value.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String s) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) {
        return null;
    }
}
