/*
 * Decides from Firebase Remote Config and the current account whether ads may run, and gives the
 * calendar-day test used to pace interstitials.
 */
package com.jalrolix.mocha.helper.ads;

import app.call.AccountManager2;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.Calendar;

public class AdsPolicy {
    public static boolean areAdsEnabled() {
        // Ads run only when ENABLE_ADS is non-zero and the account is not excluded; any failure
        // while checking the account counts as not excluded.
        return getEnableAdsFlag() != 0 &&
                !isExcludedUser();
    }

    private static long getEnableAdsFlag() {
        return FirebaseRemoteConfig.getInstance().getLong("ENABLE_ADS");
    }

    private static boolean isVipCheckEnabled() {
        return (FirebaseRemoteConfig.getInstance().getLong("AD_CHECK_VIP") == 1);
    }

    private static boolean isExcludedUser() {
        try {
            AccountManager2 accountBusiness = ApplicationController.getInstance().getAccountManager();
            // This one fixed number is never excluded and skips every later check, including the
            // white list.
            if (accountBusiness.getPhoneNumber().equals("0900000000")){
                return false;
            }
            if (accountBusiness.isExemptByPackage() || accountBusiness.isExemptByRegion() || accountBusiness.isExemptByOperator() || accountBusiness.isExemptByService()) {
                return true;
            }

            if (accountBusiness.isTestAccount()) {
                return true;
            }

            if (accountBusiness.isInternalAccount()) {
                return true;
            }

            // VIP accounts are excluded only while AD_CHECK_VIP is not 1.
            if (!isVipCheckEnabled() && accountBusiness.isVip()) {
                return true;
            }

            // WHITE_LIST_PHONE holds numbers separated by '|', so "a|b" checks a and b; an exact
            // match excludes the account.
            String[] listWhiteIds = FirebaseRemoteConfig.getInstance().getString("WHITE_LIST_PHONE").split("\\|");
            String currentPhone = accountBusiness.getPhoneNumber();
            for (String phone : listWhiteIds) {
                if (currentPhone.equals(phone)) {
                    return true;
                }
            }

            return false;
        } catch (Exception ignore) {
            return false;
        }
    }

    public static boolean isSameDay(long lastAdTimeMillis) {

        int dayNow = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        Calendar calendarAd = Calendar.getInstance();
        calendarAd.setTimeInMillis(lastAdTimeMillis);
        int dayAd = calendarAd.get(Calendar.DAY_OF_YEAR);

        // Only the day-of-year fields are compared, in the default time zone.
        return dayNow == dayAd;
    }
}
