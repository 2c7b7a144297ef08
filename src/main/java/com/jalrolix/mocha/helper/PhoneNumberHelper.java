/*
 * Keeps one lazily created helper that holds compiled patterns, the current region and a list of
 * SMS-out prefixes, and classifies, normalizes and formats phone numbers. A number counts as
 * mobile when it starts with a configured prefix, and only when no prefixes are configured and the
 * region is "VN" is the built-in Vietnamese pattern used. Parsing, validation and formatting go
 * through libphonenumber, mostly with the account manager's region as the default, and in non-VN
 * regions a leading 0 is read as a Vietnamese local number and rewritten to +84. Avatar initials
 * and a capped recent-numbers list stored in app preferences are also kept here.
 */
package com.jalrolix.mocha.helper;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class PhoneNumberHelper {

    /**
     * Besides logging, this string is the lock object for every read and replacement of
     * smsOutPrefixes.
     */
    private final String TAG = PhoneNumberHelper.class.getSimpleName();
    /**
     * <p>Pattern for VN mobile numbers</p>
     */
    private Pattern vnMobilePattern;
    private Pattern nonDigitPattern;
    /**
     * An optional + followed by at least five digits; "+12345" matches, "1234" and "012 345" do
     * not.
     */
    private Pattern plausiblePattern;
    private String region;
    /**
     * Replaced as a whole by setSmsOutPrefixes and read under the TAG lock.
     */
    private ArrayList<String> smsOutPrefixes;
    private static PhoneNumberHelper instance;
    private static final String PREF_RECENT_NUMBERS = "PREF_RECENT_NUMBERS";
    /**
     * Upper limit on entries kept by addRecentNumber, the new number included.
     */
    private static final int MAX_RECENT_NUMBERS = 20;
    private Pattern digitsPattern;

    /**
     * Private, so the only instance comes from getInstance, and all patterns are compiled before
     * first use.
     */
    private PhoneNumberHelper() {
        initPatterns();
        smsOutPrefixes = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized PhoneNumberHelper getInstance() {
        if (instance == null) {
            instance = new PhoneNumberHelper();
        }
        return instance;
    }

    private void initPatterns() {
        // Each alternative is anchored and ends in exactly six digits; the last three repeat the
        // first three with the leading 0 replaced by an optional + and 84.
        vnMobilePattern = Pattern.compile(
                "^09[6-8][1-9][0-9]{6,6}$|"
                        + "^016[1-9][1-9][0-9]{6,6}$|"
                        + "^086[1-9][0-9]{6,6}$|"
                        + "^[+]?849[6-8][1-9][0-9]{6,6}$|"
                        + "^[+]?8416[1-9][1-9][0-9]{6,6}$|"
                        + "^[+]?8486[1-9][0-9]{6,6}$");
        nonDigitPattern = Pattern.compile("[^0-9]");
        plausiblePattern = Pattern.compile("^[+]?[0-9]{5}[0-9]*$");
        digitsPattern = Pattern.compile("\\d+");
    }

    public static boolean isHanoiAreaCode(String areaCode){
        // Only the exact string "04" matches; null gives false.
        if("04".equals(areaCode)){//Ha Noi
            return true;
        }else{
            return false;
        }
    }

    public Pattern getDigitsPattern() {
        // Re-creates every pattern if this one is missing; the constructor normally sets it
        // already.
        if (digitsPattern == null) {
            initPatterns();
        }
        return digitsPattern;
    }

    public boolean hasSmsOutPrefix(String phoneNumberNorm) {
        synchronized (TAG) {
            // Prefixes are checked in list order with startsWith; an empty list or an empty number
            // gives false.
            if (!TextUtils.isEmpty(phoneNumberNorm)) {
                for (String smsOutPrefix : smsOutPrefixes) {
                    if (phoneNumberNorm.startsWith(smsOutPrefix)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

    public boolean isPlausibleNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() <= 0) {
            return false;
        } else {
            // The pattern is anchored at both ends, so find() here requires the whole string to
            // match.
            return plausiblePattern.matcher(phoneNumber).find();
        }
    }

    public boolean isMobileNumber(String phoneNumberNorm) {
        synchronized (TAG) {
            if (!TextUtils.isEmpty(phoneNumberNorm)) {
                // Configured prefixes take priority; once any are set, the region and the VN
                // pattern are no longer consulted, and a region other than "VN" with no prefixes
                // gives false.
                if (smsOutPrefixes.isEmpty()) {
                    // only check if current region VN
                    if ("VN".equals(region)) {
                        return vnMobilePattern.matcher(phoneNumberNorm).find();
                    }
                } else {
                    for (String smsOutPrefix : smsOutPrefixes) {
                        if (phoneNumberNorm.startsWith(smsOutPrefix)) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

    public void setRegion(String regionCode) {
        this.region = regionCode;
    }

    public void setSmsOutPrefixes(String smsOutPrefixes) {
        synchronized (TAG) {
            // StringTokenizer skips empty tokens, and repeats are dropped while order is kept:
            // "09,,08,09" gives [09, 08].
            StringTokenizer tokenizer = new StringTokenizer(smsOutPrefixes, ",");
            String token;
            ArrayList<String> tmpPrefixes = new ArrayList<>();
            while (tokenizer.hasMoreElements()) {
                token = tokenizer.nextToken();
                Logger.debug(TAG, "sms out prefixes = " + token);
                if (!tmpPrefixes.contains(token)) {
                    tmpPrefixes.add(token);
                }
            }
            // The finished list is swapped in under the lock, so readers see either the old list
            // or the complete new one.
            this.smsOutPrefixes = tmpPrefixes;
        }
    }

    public String getAvatarLetters(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        } else {
            // Takes the first character of the first and of the last word, upper-cased: "john
            // ronald smith" gives "JS" and "anna" gives "A". Leading spaces make words[0] empty,
            // so "  john" gives "#".
            String[] words = name.split("\\s+");
            int size = words.length;
            String returnLetters = "";

            if (size > 0 && !TextUtils.isEmpty(words[0])) {
                returnLetters += words[0].charAt(0);
                if (size > 1 && !TextUtils.isEmpty(words[size - 1])) {
                    returnLetters += words[size - 1].charAt(0);
                }
            }
            if (returnLetters.isEmpty()) {
                return "#";
            } else {
                returnLetters = returnLetters.toUpperCase();
            }
            return returnLetters;
        }
    }

    public String toLocalNumber(String msisdn) {
        // Only the "+84" form is rewritten: "+84912345678" becomes "0912345678", while
        // "84912345678" is returned unchanged.
        if (!TextUtils.isEmpty(msisdn) && msisdn.startsWith("+84")) {
            return "0" + msisdn.substring(3);
        } else {
            return msisdn;
        }
    }

    /**
     * A number in the accounts' form (the digits of its international form) in E.164, as the
     * phone's dialer and SMS app reach it: "50934003231" gives "+50934003231". Any other number (a
     * short code, one valid as written in the account's region) is returned as it is.
     */
    public String toE164(String number) {
        // Only strings made entirely of digits are considered; anything with +, spaces or dashes
        // is returned as given.
        if (TextUtils.isEmpty(number) || !digitsPattern.matcher(number).matches()) return number;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // The number is parsed in the account region with its raw input kept;
            // FROM_DEFAULT_COUNTRY means no country code was read from the digits, so a number
            // that is valid as a local one stays as written.
            PhoneNumber local = phoneUtil.parseAndKeepRawInput(number, ApplicationController.getInstance().getAccountManager().getRegion());
            if (local.getCountryCodeSource() == PhoneNumber.CountryCodeSource.FROM_DEFAULT_COUNTRY && phoneUtil.isValidNumber(local)) return number;
        } catch (Exception e) {
            // no region yet, or not a number of it
        }
        // Otherwise the digits are tried as an international number, and "+" is added only if that
        // reading is valid.
        return isValidPhoneNumber(phoneUtil, parsePhoneNumber(phoneUtil, "+" + number, null)) ? "+" + number : number;
    }

    public PhoneNumber parsePhoneNumber(PhoneNumberUtil phoneUtil, String phone, String defaultRegion) {
        // Empty input and parse failures both give null, which callers treat as "not a number".
        if (TextUtils.isEmpty(phone)) return null;
        try {
            return phoneUtil.parse(phone, defaultRegion);
        } catch (Exception e){
            return null;
        }
    }

    public String formatPhoneNumber(ApplicationController application, String msisdn) {
        if (TextUtils.isEmpty(msisdn))
            return "";

        PhoneNumberUtil phoneUtil = application.getPhoneUtil();
        String region = application.getAccountManager().getRegion();
        PhoneNumber phoneForm = null;
        // Outside VN a leading 0 is taken as a Vietnamese local number: with region "KH",
        // "0912345678" is parsed as "+84912345678". In VN such numbers are not parsed and are
        // returned unchanged.
        if(!"VN".equals(region)){
            if(msisdn.startsWith("0")){
                String internationalNumber = "+84" + msisdn.substring(1, msisdn.length());
                phoneForm = PhoneNumberHelper.getInstance().parsePhoneNumber(phoneUtil, internationalNumber, region);
            } else {
                phoneForm = PhoneNumberHelper.getInstance().parsePhoneNumber(phoneUtil, msisdn, region);
            }
        } else {
            if(msisdn.startsWith("0")){
                phoneForm = null;
            } else {
                phoneForm = PhoneNumberHelper.getInstance().parsePhoneNumber(phoneUtil, msisdn, region);
            }
        }
        
        if (phoneForm == null) {
            return msisdn;
        } else {
            // The result is digits in national format if the number is valid for the region,
            // otherwise E.164 (see formatNumber).
            return PhoneNumberHelper.getInstance().formatNumber(phoneUtil, phoneForm, region);
        }
    }

    public String stripNonDigits(String number) {
        // Empty input gives null, not "".
        if (TextUtils.isEmpty(number)) return null;
        else return nonDigitPattern.matcher(number).replaceAll("");
    }

    public boolean isValidContactNumber(ApplicationController application, String number) {
        if (application == null) return false;
        if (TextUtils.isEmpty(number)) return false;
        // Parsed against the account region; unparsable input, the account's own number, or an
        // invalid number all give false.
        final String def_region = application.getAccountManager().getRegion();
        PhoneNumber phoneForm = PhoneNumberHelper.getInstance().parsePhoneNumber(application.getPhoneUtil(), number, def_region);
        if (phoneForm == null) return false;

        // toLocalNumber rewrites only +84, so for other countries the E.164 string itself is
        // compared with the account's number.
        final String formatLocal = PhoneNumberHelper.getInstance().toLocalNumber(
                application.getPhoneUtil().format(phoneForm, PhoneNumberUtil.PhoneNumberFormat.E164)
        );

        if (!TextUtils.isEmpty(formatLocal) && formatLocal.equals(application.getAccountManager().getPhoneNumber()))
            return false;

        return PhoneNumberHelper.getInstance().isValidPhoneNumber(application.getPhoneUtil(), phoneForm);
    }

    public boolean isValidPhoneNumber(PhoneNumberUtil phoneUtil, PhoneNumber numberForm) {
        if (numberForm == null)
            return false;

        return phoneUtil.isValidNumber(numberForm);
    }

    public String formatNumber(PhoneNumberUtil phoneUtil, PhoneNumber phoneForm, String def_region) {
        // A number valid for def_region is returned as bare national digits with formatting
        // removed; any other valid or invalid number is returned in E.164 with its +.
        if (phoneUtil.isValidNumberForRegion(phoneForm, def_region)) {
            String national = phoneUtil.format(phoneForm, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            return nonDigitPattern.matcher(national).replaceAll("");
        } else {
            return phoneUtil.format(phoneForm, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
    }

    public String getNationalDigits (final PhoneNumberUtil phoneUtil, final String number, final String defaultRegion) {
        if (TextUtils.isEmpty(number)) return "";
        final PhoneNumber phoneForm = PhoneNumberHelper.getInstance().parsePhoneNumber(phoneUtil, number, defaultRegion);
        // An unparsable or invalid number gives "" instead of null.
        if (phoneForm != null && phoneUtil.isValidNumber(phoneForm)) {
            String national = phoneUtil.format(phoneForm, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            return nonDigitPattern.matcher(national).replaceAll("");
        } else {
            return "";
        }
    }

    public String getDefaultCountryCode(ApplicationController application) {
        return "KH";
    }

    public String toInternationalFormat(PhoneNumberUtil phoneUtil, String phoneNumber, String region) {
        if (TextUtils.isEmpty(phoneNumber))
            return null;
        // In VN the number is returned as given; elsewhere a leading 0 becomes +84, so
        // "0912345678" gives "+84912345678". Null is returned for empty input.
        if ("VN".equals(region)) {
            return phoneNumber;
        } else {
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("0")){
                phoneNumber = "+84" + phoneNumber.substring(1, phoneNumber.length());
            }
            return phoneNumber;
        }
    }

    public String getE164Number(ApplicationController application, String phoneNumber) {
        if (application == null) return "";
        if (TextUtils.isEmpty(phoneNumber)) return "";

        final String region = application.getAccountManager().getRegion();
        // The calling code of the account region, compared below so that only numbers from that
        // country are accepted.
        final int countryCode = application.getPhoneUtil().getCountryCodeForRegion(region);

        PhoneNumber phoneForm = PhoneNumberHelper.getInstance().parsePhoneNumber(application.getPhoneUtil(), phoneNumber, region);
        // The number must parse, belong to the account's country and be valid; its E.164 form then
        // passes through toLocalNumber, so +84 numbers come back with a leading 0.
        if (phoneForm != null && countryCode == phoneForm.getCountryCode() && PhoneNumberHelper.getInstance().isValidPhoneNumber(application.getPhoneUtil(), phoneForm)) {
            String result = PhoneNumberHelper.getInstance().toLocalNumber(application.getPhoneUtil().format(phoneForm, PhoneNumberUtil.PhoneNumberFormat.E164));
            return result == null ? "" : result;
        }

        return "";
    }

    /**
     * Puts the number the user just opened a chat with first in the recent numbers (app prefs,
     * comma separated, at most 20, no repeats).
     */
    public void addRecentNumber(ApplicationController application, String number) {
        if (application == null || TextUtils.isEmpty(number)) return;
        String saved = application.getPref().getString(PREF_RECENT_NUMBERS, "");
        // The new number goes first, then saved entries follow in order, skipping empties and
        // earlier copies of the new number: saved "A,B,C" plus "B" gives "B,A,C". An empty saved
        // string splits to [""], which is skipped.
        StringBuilder recent = new StringBuilder(number);
        int count = 1;
        for (String item : saved.split(",")) {
            // Checked before appending, so the stored list never exceeds MAX_RECENT_NUMBERS
            // entries.
            if (count >= MAX_RECENT_NUMBERS) break;
            if (item.isEmpty() || item.equals(number)) continue;
            recent.append(',').append(item);
            count++;
        }
        // apply() writes in the background; the change is visible to preference reads in this
        // process right away.
        application.getPref().edit().putString(PREF_RECENT_NUMBERS, recent.toString()).apply();
    }
}
