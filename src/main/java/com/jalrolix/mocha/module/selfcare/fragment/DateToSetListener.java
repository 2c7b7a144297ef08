/*
 * Writes a date chosen in the To dialog into the shared endCalendar, then into the fragment's
 * endTime and its To text.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateToSetListener implements DatePickerDialog.OnDateSetListener {
    final DateToClickListener listener;

    DateToSetListener(DateToClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // endCalendar is also the From picker's maximum, so this change moves that limit too; the
        // time of day is left unchanged.
        listener.endCalendar.set(Calendar.YEAR, year);
        listener.endCalendar.set(Calendar.MONTH, month);
        listener.endCalendar.set(Calendar.DATE, day);
        listener.fragment.endTime = listener.endCalendar.getTime().getTime();
        listener.fragment.toDateText.setText(listener.fragment.dateFormat.format(listener.endCalendar.getTime()));
    }
}
