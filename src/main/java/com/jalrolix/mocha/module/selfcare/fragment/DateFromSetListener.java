/*
 * Applies a date picked in the From dialog to the shared start Calendar, then copies it into the
 * fragment's startTime and From text.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateFromSetListener implements DatePickerDialog.OnDateSetListener {
    final DateFromClickListener listener;

    DateFromSetListener(DateFromClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Only year, month and day change, so the calendar keeps its existing time of day; the
        // month is zero-based, as in Calendar.
        listener.startCalendar.set(Calendar.YEAR, year);
        listener.startCalendar.set(Calendar.MONTH, month);
        listener.startCalendar.set(Calendar.DATE, day);
        listener.fragment.startTime = listener.startCalendar.getTime().getTime();
        listener.fragment.fromDateText.setText(listener.fragment.dateFormat.format(listener.startCalendar.getTime()));
    }
}
