// Stand-in for the pickerview library (not served): a date picker, here the platform's date dialog.
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The pickerview library's DatePickerPopWin is a PopupWindow that scrolls year, month and day
 * wheels. This stub is a plain class that opens the platform's DatePickerDialog instead, so its
 * layout and its look prove nothing about the real popup.
 */
public class DatePickerPopWin {
    private final Builder builder;

    private DatePickerPopWin(Builder builder) {
        this.builder = builder;
    }

    /** Shows the dialog on the chosen date; the picked date comes back in the form dateChose had. */
    public void showPopWin(Activity activity) {
        final Calendar chosen = Calendar.getInstance();
        String pattern = "yyyy-MM-dd";
        if (builder.dateChose != null && builder.dateChose.contains("/")) {
            pattern = "dd/MM/yyyy";
        }
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (builder.dateChose != null) {
            try {
                chosen.setTime(format.parse(builder.dateChose));
            } catch (ParseException ignored) {
                // keeps today
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                builder.listener.onDatePickCompleted(year, month + 1, dayOfMonth, format.format(picked.getTime()));
            }
        }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(builder.minYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(builder.maxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        if (builder.textConfirm != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.textConfirm, dialog);
        }
        if (builder.textCancel != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.textCancel, dialog);
        }
        dialog.show();
        if (builder.colorConfirm != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.colorConfirm);
        }
        if (builder.colorCancel != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.colorCancel);
        }
        if (builder.btnTextSize > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(builder.btnTextSize);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(builder.btnTextSize);
        }
    }

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    public static class Builder {
        private final OnDatePickedListener listener;
        private String textConfirm;
        private String textCancel;
        private int btnTextSize;
        private int colorCancel;
        private int colorConfirm;
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        private String dateChose;

        /**
         * The context is ignored here. The library's builder keeps it and uses it to inflate the
         * popup's views.
         */
        public Builder(Context context, OnDatePickedListener listener) {
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder btnTextSize(int size) {
            this.btnTextSize = size;
            return this;
        }

        // The platform dialog keeps its own wheel text size.
        public Builder viewTextSize(int size) {
            return this;
        }

        public Builder colorCancel(int color) {
            this.colorCancel = color;
            return this;
        }

        public Builder colorConfirm(int color) {
            this.colorConfirm = color;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
