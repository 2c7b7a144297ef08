/*
 * Parses a timestamp with milliseconds and a numeric offset such as +0000, then formats it with
 * outputFormat in the default locale and time zone. Any failure returns an empty string.
 */
package com.jalrolix.mocha.module.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class IsoDateFormatter {
    public static String formatIsoDateTime(String dateTimeStr, String outputFormat) {
        SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        try {
            SimpleDateFormat outputDateTimeFormat = new SimpleDateFormat(outputFormat, Locale.getDefault());
            // The parsed instant is shown in the device's default time zone, so an input at +0000
            // is shifted by the local offset.
            return outputDateTimeFormat.format(isoDateTimeFormat.parse(dateTimeStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
