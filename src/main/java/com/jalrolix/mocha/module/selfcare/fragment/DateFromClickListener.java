/*
 * Opens a start-date picker on click, seeded from startCalendar; DateFromSetListener reads this
 * object's fields back to apply the chosen date.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class DateFromClickListener implements View.OnClickListener {
    final SCChargeHistoryFragment fragment;
    final Calendar startCalendar;
    final Calendar endCalendar;

    DateFromClickListener(SCChargeHistoryFragment fragment, Calendar startCalendar, Calendar endCalendar) {
        this.fragment = fragment;
        this.startCalendar = startCalendar;
        this.endCalendar = endCalendar;
    }

    @Override
    public void onClick(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(fragment.getActivity(), new DateFromSetListener(this),
                startCalendar.get(Calendar.YEAR),
                startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DATE));
        // endCalendar is the same object DateToSetListener updates, so the latest To date caps the
        // From choice each time this dialog opens.
        datePickerDialog.getDatePicker().setMaxDate(endCalendar.getTime().getTime());
        datePickerDialog.show();
    }
}
