/*
 * Reformats a "yyyy-MM-dd HH:mm:ss" string into outputFormat in the default locale. A null input,
 * unparsable text or an invalid output pattern all return an empty string.
 */
package com.jalrolix.mocha.module.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatter {
    public static String formatDateTime(String dateTimeStr, String outputFormat) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            SimpleDateFormat outputFormatter = new SimpleDateFormat(outputFormat, Locale.getDefault());
            return outputFormatter.format(inputFormat.parse(dateTimeStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
