/*
 * Static helpers for the self-care module. They read session values from the application's account
 * manager, check and format phone numbers with libphonenumber, format money with DecimalFormat and
 * open a fixed deep link.
 */
package com.jalrolix.mocha.module.selfcare.util;

import android.text.TextUtils;

import app.tabvideo.bridge.LocaleHelper;

import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.module.selfcare.model.SCSubListModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class SelfCareUtils {

    public static void logMessage(String message) {
    }

    public static void onSubListSelected(SCSubListModel item) {

    }

    /**
     * Hands a fixed in-app link to DeepLinkHandler with no extra arguments.
     */
    public static void openOfficialAccount(BaseSlidingFragmentActivity activity) {
        String specialLink = "mytel://official?ref=mytel&name=ExampleTel&avatar=1234";
        DeepLinkHandler.getInstance().openLink(activity, specialLink, null, null);
    }

    /**
     * Returns the language that LocaleHelper saved for the application, not a hardware identifier.
     */
    public static String getDeviceId() {
        return LocaleHelper.getSavedLanguage(ApplicationController.getInstance());
    }

    public static String getSessionToken() {
        return ApplicationController.getInstance().getAccountManager().getToken();
    }

    /**
     * Checks length only: numbers starting with "509" must be 11 characters and any other number
     * 8, so "50912345678" passes and "5091234567" fails. Digits are not checked, and a null phone
     * throws.
     */
    public static boolean isValidPhoneNumber(String phone) {
        if(phone.startsWith("509")) {
            return phone.length() != 11 ? false : true;
        } else {
            return phone.length() != 8 ? false : true;
        }
    }

    /**
     * Groups digits by three with exactly one decimal, rounding half-even and using the default
     * locale's symbols. For example, 1234567.891 gives 1,234,567.9 in an English locale, and 0
     * gives 0.0.
     */
    public static String formatMoneyDecimal(double value) {
        return new DecimalFormat("#,###,###,##0.0").format(value);
    }

    /**
     * Always uses US symbols and up to three decimals, dropping trailing zeros: 1234.5 gives
     * 1,234.5, and 1000 gives 1,000.
     */
    public static String formatMoneyPlain(double value) {
        NumberFormat formatter = new DecimalFormat("###,###.###", new DecimalFormatSymbols(Locale.US));
        return formatter.format(value);
    }

    public static String formatPhoneNumber(String phoneNumberStr) {
        if (TextUtils.isEmpty(phoneNumberStr)) {
            return "";
        } else {
            PhoneNumberHelper phoneNumberHelper = PhoneNumberHelper.getInstance();
            // Numbers without a country code are read as numbers of the account's region.
            Phonenumber.PhoneNumber phoneNumberProto = phoneNumberHelper.parsePhoneNumber(ApplicationController.getInstance().getPhoneUtil(), phoneNumberStr,
                    ApplicationController.getInstance().getAccountManager().getRegionCode());
            // The national number is a long, so it prints as plain digits with no country code,
            // spacing or leading zeros.
            return String.valueOf(phoneNumberProto.getNationalNumber());
        }
    }

    public static String formatPhoneNumberWithCode(String phoneNumberStr) {
        if (TextUtils.isEmpty(phoneNumberStr)) {
            return "";
        } else {
            PhoneNumberHelper phoneNumberHelper = PhoneNumberHelper.getInstance();
            // The account's region is the default when the input has no country code. Empty or null
            // input returns "".
            Phonenumber.PhoneNumber phoneNumberProto = phoneNumberHelper.parsePhoneNumber(ApplicationController.getInstance().getPhoneUtil(), phoneNumberStr,
                    ApplicationController.getInstance().getAccountManager().getRegionCode());
            // Joins the country code and the national number with no plus sign or separator;
            // country code 33 and national number 612345678 give 33612345678.
            return "" + phoneNumberProto.getCountryCode() + phoneNumberProto.getNationalNumber();
        }
    }


}
