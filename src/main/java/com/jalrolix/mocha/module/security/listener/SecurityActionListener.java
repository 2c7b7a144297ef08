/*
 * Lets a screen receive the delete taps of its lists: clearing the shown SMS, or taking one number
 * off a list.
 */
package com.jalrolix.mocha.module.security.listener;

import com.jalrolix.mocha.module.security.model.PhoneNumberModel;

/**
 * Delete taps of the security lists.
 */
public interface SecurityActionListener {
    void onDeleteAllSpam();

    void onDeleteSpamNumber(PhoneNumberModel phoneNumber);

    void onDeleteIgnoredNumber(PhoneNumberModel phoneNumber);

    void onDeletePhoneNumber(PhoneNumberModel phoneNumber);
}
