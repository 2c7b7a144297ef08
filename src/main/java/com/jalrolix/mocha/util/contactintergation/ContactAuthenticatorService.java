package com.jalrolix.mocha.util.contactintergation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the authenticator of the app's contacts account (res/xml/authenticator.xml).
 */
public class ContactAuthenticatorService extends Service {
    private ContactAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new ContactAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
