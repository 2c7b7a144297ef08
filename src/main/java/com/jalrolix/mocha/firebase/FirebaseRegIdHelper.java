package com.jalrolix.mocha.firebase;

import android.content.SharedPreferences;

import app.network.xmpp.XmppManager;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * The device's push registration: when the server asks for it again (or it changed) it is sent
 * with the device information over the chat connection, now when connected, otherwise at the next
 * login.
 */
public class FirebaseRegIdHelper {
    private static final String PREF_NEED_UPDATE = "pref_regid_need_update";
    private static FirebaseRegIdHelper instance;
    private final ApplicationController app;

    private FirebaseRegIdHelper(ApplicationController app) {
        this.app = app;
    }

    public static synchronized FirebaseRegIdHelper getInstance(ApplicationController app) {
        if (instance == null) instance = new FirebaseRegIdHelper(app);
        return instance;
    }

    public void setNeedUpdate(boolean needUpdate) {
        SharedPreferences pref = app.getPref();
        if (pref != null) pref.edit().putBoolean(PREF_NEED_UPDATE, needUpdate).apply();
        if (needUpdate) sendIfNeeded();
    }

    /** Sends the registration when it is due and the chat connection is up. */
    public void sendIfNeeded() {
        SharedPreferences pref = app.getPref();
        XmppManager xmpp = app.getXmppManager();
        if (pref == null || !pref.getBoolean(PREF_NEED_UPDATE, false) || xmpp == null || !xmpp.isAuthenticated()) {
            return;
        }
        xmpp.sendDeviceInfo("regid", true, XmppManager.SendType.FORCE.VALUE);
        pref.edit().putBoolean(PREF_NEED_UPDATE, false).apply();
    }
}
