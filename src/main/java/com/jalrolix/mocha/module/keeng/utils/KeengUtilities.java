package com.jalrolix.mocha.module.keeng.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

/**
 * Utilities class
 */
@SuppressLint({"DefaultLocale"})
public class KeengUtilities {

    // Hides the soft keyboard using the given view's window token. When no view is given, it falls
    // back to the focused view, but only if the context is an Activity. Exceptions are logged, and
    // the outcome is always logged with TAG.
    public static void hideKeyboard(View view, Context mContext, String TAG) {
        boolean result = false;
        if (mContext != null) {
            try {
                final InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                View view1 = view;
                if (view1 == null || imm == null) {
                    if (mContext instanceof Activity)
                        view1 = ((Activity) mContext).getCurrentFocus();
                    if (view1 != null && imm != null) {
                        result = imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                } else {
                    result = imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
            } catch (Exception e) {
                KeengLogger.error("Utilities", e);
            }
        }
        KeengLogger.debug("Utilities", "hideKeyboard " + result + " - " + TAG);
    }

    // The list must be non-empty, because Random.nextInt(0) throws IllegalArgumentException.
    public static String pickRandom(List<String> list) {
        return list.get(new Random().nextInt(list.size()));
    }

    /**
     * Convert phone number to Viettel national format
     *
     * @param phoneNumber
     * @return
     */
    public static String toNationalPhone(String phoneNumber) {
        // Normalizing drops a leading 84 or 0, and the single 0 is added back here. For example,
        // "+84 123 456 78" becomes "12345678", then "012345678".
        phoneNumber = normalizePhoneNumber(phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            return "0" + phoneNumber;
        } else return "";
    }

    /**
     * Extract youtube's video id from url
     */
    public static String extractYoutubeId(String url) {
        String id = "";
        if (url != null) {
            // Takes the text after the first "v=" and cuts it at the first '&'. For example,
            // "watch?v=abc&t=5" gives "abc". Urls with neither "v=" nor "embed" return "".
            String[] urlSplit = url.split("v=");
            if (urlSplit.length > 1) {
                id = urlSplit[1];
                if (id != null) {
                    int andPosition = id.indexOf('&');
                    if (andPosition > 0) {
                        id = id.substring(0, andPosition);
                    }
                }
            } else {
                // Trường hợp là embed url
                // VD: https://www.youtube.com/embed/u71nt0A355c
                if (url.contains("embed")) {
                    // For embed urls, the id is everything after the last '/'.
                    int lastIndex = url.lastIndexOf("/");
                    id = url.substring(lastIndex + 1);
                }
            }
        }
        return id;
    }

    /**
     * Mask the national form of a phone number, keeping only its first two
     * and last two characters
     * String mask = maskPhoneNumber("841234567")
     * => mask = "01******67";
     *
     * @param phoneNumber phone number
     * @return string mask
     */
    public static String maskPhoneNumber(String phoneNumber) {
        // Masking works on the national form. Normalizing guarantees at least 4 digits, so this
        // form has at least 5 characters and both substrings are in range.
        String nationalPhone = toNationalPhone(phoneNumber);
        if (TextUtils.isEmpty(nationalPhone)) return "";

        String maskSymbol = "******";
        try {
            int nationalLength = nationalPhone.length();
            // Always exactly six stars, whatever the length. For example, "841234567" becomes
            // "01234567", then "01******67".
            nationalPhone = nationalPhone.substring(0, 2) + maskSymbol + nationalPhone.substring(nationalLength - 2, nationalLength);
        } catch (Exception e) {
            KeengLogger.error("Utilities", e);
        }
        return nationalPhone;
    }

    /**
     * Get version name
     *
     * @return
     */
    public static String getVersionName() {
        // Fixed values, not read from the package manifest.
        return "1.0.10";
    }

    /**
     * Get version code
     *
     * @return
     */
    public static int getVersionCode() {
        return 11;
    }

    public static String getCurrentUserNumber() {
        return ApplicationController.getInstance().getAccountManager().getUserNumber();
    }

    /**
     * Return formatted in short language such as 1k, 2M,... if count > 0
     * Return "" for the negative cases
     *
     * @param count
     * @return
     */
    public static String formatCountOrEmpty(long count) {
        // Zero and negative counts give "".
        if (count > 0) return KeengUtilities.abbreviateNumber(count);
        return "";
    }

    // Keeps one decimal only below 10 of a unit. For example, 1500 gives "1.5K", 1000 gives "1K"
    // and 12345 gives "12K". Values under 1000 are returned unchanged.
    public static String abbreviateNumber(long value) {
        NavigableMap<Long, String> suffixes = new TreeMap<>();
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "B");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");

        // Negating Long.MIN_VALUE overflows back to itself, so this shifts by one first. The
        // result is "-9.2E".
        if (value == Long.MIN_VALUE) return abbreviateNumber(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + abbreviateNumber(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();
        // Dividing by a tenth of the unit keeps one extra digit. For example, 1500 / 100 = 15.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only when the leading part is below 10 and the tenths digit is
        // non-zero.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public static String normalizePhoneNumber(String phoneNumber) {
        // Null, empty or shorter-than-3 input gives "". The 84 check runs on the digits-only
        // string, so "+84 …" is handled. Any digits starting with 84 lose them.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 3) {
            // Replace all characters except digit ones by empty strings
            phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
            // If phone number starts with 84 => remove it from the number to unify user phone number
            if (phoneNumber.startsWith("84")) {
                phoneNumber = phoneNumber.substring(2);
            } else {
                // Else if phone number starts with "0" => remove it
                if (phoneNumber.startsWith("0")) {
                    phoneNumber = phoneNumber.substring(1);
                }
            }

            // Fewer than 4 digits left after stripping gives "". For example, "0987654321" gives
            // "987654321".
            if (phoneNumber.length() < 4) return "";
            // Trim phone number and returns it after normalizing
            return phoneNumber.trim();
        }

        return "";
    }

    public static String getCurrentUserPhone() {
        return ApplicationController.getInstance().getAccountManager().getUserPhone();
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi / 160 and rounds. For example, 8dp at 480dpi gives 24px.
        return Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns text displayed for a caller with specific phone number and text
     * If text string is empty => display masked phone number instead
     * Else if text is a phone number & it is equal to phone number => mask this text
     * Else display text
     * Note that we may have valid text/phone number with html format
     *
     * @param textStr     caller - text string
     * @param phoneNumber caller - phone number
     * @return
     */
    public static String getDisplayTextOrMask(String textStr, String phoneNumber) {

        if (null == textStr) {
            textStr = "";
        }
        // HTML is stripped first, so markup-wrapped text is judged by its plain text.
        textStr = Html.fromHtml(textStr).toString();
        // Nếu textStr rỗng => trả về chuỗi mask của phone number
        if (TextUtils.isEmpty(textStr)) {
            return KeengUtilities.maskPhoneNumber(phoneNumber);
        } else {
            // Trường hợp textStr k rỗng
            boolean isTextStrNumber = TextUtils.isDigitsOnly(textStr);
            // Nếu textStr là number
            if (isTextStrNumber) {
                // Nếu textStr = phoneNumber => trả về chuỗi mask của phone number tương ứng
                if (KeengUtilities.normalizePhoneNumber(phoneNumber)
                        .equals(KeengUtilities.normalizePhoneNumber(textStr))) {
                    return KeengUtilities.maskPhoneNumber(phoneNumber);
                } else {
                    // Trường hợp textStr != phoneNumber (đều là số)
                    // Hiển thị textStr
                    return textStr;
                }
            } else {
                // Trường hợp textStr không phải là số
                // Hiển thị textStr
                return textStr;
            }
        }
    }

    public static void setBottomSheetPeekHeight(View view) {
        try {
            final View peekView = (View) view.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(peekView);
            // The peek height is in pixels. BottomSheetBehavior.from throws if the parent has no
            // such behavior, and that is caught below.
            if (behavior != null) behavior.setPeekHeight(2000);
        } catch (Exception e) {
            KeengLogger.error("Utilities", e);
        }
    }

    public static void noOpActivity(Activity activity) {
    }
}
