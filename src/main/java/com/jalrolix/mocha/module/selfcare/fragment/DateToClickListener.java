/*
 * Opens an end-date picker on click, seeded from the shared endCalendar, and hands the chosen date
 * to DateToSetListener.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class DateToClickListener implements View.OnClickListener {
    final SCChargeHistoryFragment fragment;
    final Calendar endCalendar;

    DateToClickListener(SCChargeHistoryFragment fragment, Calendar endCalendar) {
        this.fragment = fragment;
        this.endCalendar = endCalendar;
    }

    @Override
    public void onClick(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(fragment.getActivity(), new DateToSetListener(this),
                endCalendar.get(Calendar.YEAR),
                endCalendar.get(Calendar.MONTH),
                endCalendar.get(Calendar.DATE));
        // The cap is read at each click, so the latest selectable end date is always the current
        // day.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
        datePickerDialog.show();
    }
}
