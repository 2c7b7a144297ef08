/*
 * Lets the user pick a date range and a charge category, then hands both to the host activity in a
 * Bundle. A radio group either sets startTime and endTime from presets or enables the two date
 * fields. Each date field's click listener opens a picker that writes back into the same
 * package-private fields and texts. Tapping a category layout stores its type code and checks that
 * both times are set and ordered before passing the range on.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.newdetails.utils.ToastUtils;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SCChargeHistoryFragment extends BaseKeengFragment implements View.OnClickListener {
    /**
     * Shared with the date listeners so both fields show day-month-year.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Epoch milliseconds; onClick treats 0 as not yet chosen.
     */
    long startTime;
    long endTime;
    EditText fromDateText;
    EditText toDateText;
    private View callLayout;
    private View smsLayout;
    /**
     * Type code sent as POST_TYPE: 0 call, 1 sms, 3 data, 4 other.
     */
    private int postType = 0;
    private View dataLayout;
    private View otherLayout;
    private ImageView backButton;
    private RadioGroup radioGroup;

    public static SCChargeHistoryFragment newInstance() {
        return new SCChargeHistoryFragment();
    }

    @Override
    public void onClick(View view) {

        // A view with no matching id leaves postType as it was after the last category tap.
        switch (view.getId()) {
            case R.id.layout_call:
                postType = 0;
                break;
            case R.id.layout_sms:
                postType = 1;
                break;
            case R.id.layout_data:
                postType = 3;
                break;
            case R.id.layout_other:
                postType = 4;
                break;
        }
        // Both times must be non-zero and start must not be after end; equal times pass and open
        // the history.
        if ((startTime != 0)
                && (endTime != 0)) {
            if (startTime > endTime) {
                ToastUtils.showToast(activity, activity.getString(R.string.sc_select_date_fail));
                return;
            }
            this.openHistory(startTime, endTime);

        } else {

            ToastUtils.showToast(activity, activity.getString(R.string.sc_select_date_hint));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        callLayout = view.findViewById(R.id.layout_call);
        smsLayout = view.findViewById(R.id.layout_sms);
        dataLayout = view.findViewById(R.id.layout_data);
        otherLayout = view.findViewById(R.id.layout_other);
        backButton = (ImageView) view.findViewById(R.id.btnBack);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        fromDateText = (EditText) view.findViewById(R.id.edtFrom);
        toDateText = (EditText) view.findViewById(R.id.edtTo);
        smsLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        // calendar holds the moment of creation and becomes the From picker's Calendar, so its
        // time of day survives later date picks.
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        startTime = currentTime - calendar.getTime().getDate() * 24 * 60 * 60 * 1000L
                + (24 * 60 * 60 * 1000L - Calendar.getInstance().getTime().getHours() * 60 * 60 * 1000L
                + Calendar.getInstance().getTime().getMinutes() * 60 * 1000L);
        final Calendar endCalendar = Calendar.getInstance();
        endTime = endCalendar.getTimeInMillis();
        // The initial range is the last seven 24-hour days ending now: 7 * 24 * 60 * 60 * 1000 =
        // 604800000 ms.
        startTime = currentTime - 7 * 24 * 60 * 60 * 1000L;
        endTime = endCalendar.getTimeInMillis();

        fromDateText.setText(dateFormat.format(new Date(startTime)));
        toDateText.setText(dateFormat.format(new Date(endTime)));
        // endCalendar is passed to both listeners, so the To choice also sets the From picker's
        // maximum date.
        fromDateText.setOnClickListener(new DateFromClickListener(this, calendar, endCalendar));
        toDateText.setOnClickListener(new DateToClickListener(this, endCalendar));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                long currentTime = Calendar.getInstance().getTimeInMillis();

                // getDay gives the weekday, 0 for Sunday and 1 for Monday.
                int currentDay = Calendar.getInstance().getTime().getDay();//tuan
                int currentHour = Calendar.getInstance().getTime().getHours();//thang
                int currentMinute = Calendar.getInstance().getTime().getMinutes();//thang

                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_week:
                        // Sunday maps to 8 so the week still starts on Monday. On a Wednesday (3)
                        // the start is now minus 3 days plus 1 day minus today's hours and
                        // minutes, which is Monday at the start of the day plus the current
                        // seconds. On Sunday, 8 - 1 = 7 days back gives the previous Monday.
                        currentDay = currentDay == 0 ? 8 : currentDay;
                        startTime = currentTime - currentDay * 24 * 60 * 60 * 1000L
                                + (24 * 60 * 60 * 1000L - currentHour * 60 * 60 * 1000L
                                - currentMinute * 60 * 1000L);
                        endTime = currentTime;
                        fromDateText.setEnabled(false);
                        toDateText.setEnabled(false);
                        break;
                    case R.id.rb_month:
                        // Day of month is 1-based: on the 15th, 15 - 1 = 14 days back from the
                        // start of today gives the 1st of the month.
                        int currentDate = Calendar.getInstance().getTime().getDate();
                        startTime = currentTime - currentDate * 24 * 60 * 60 * 1000L
                                + (24 * 60 * 60 * 1000L - currentHour * 60 * 60 * 1000L
                                - currentMinute * 60 * 1000L);
                        endTime = currentTime;
                        fromDateText.setEnabled(false);
                        toDateText.setEnabled(false);
                        break;
                    case R.id.rb_7day:
                        startTime = currentTime - 7 * 24 * 60 * 60 * 1000L;
                        endTime = currentTime;
                        fromDateText.setEnabled(false);
                        toDateText.setEnabled(false);
                        break;
                    case R.id.rb_30day:
                        startTime = currentTime - 30 * 24 * 60 * 60 * 1000L;
                        endTime = currentTime;
                        fromDateText.setEnabled(false);
                        toDateText.setEnabled(false);
                        break;

                    // The custom range leaves startTime and endTime as they were and only unlocks
                    // the fields for the pickers.
                    case R.id.rb_range:
                        fromDateText.setEnabled(true);
                        toDateText.setEnabled(true);
                        break;
                }
                // Runs for every case, so the texts always show the current startTime and endTime.
                fromDateText.setText(dateFormat.format(new Date(startTime)));
                toDateText.setText(dateFormat.format(new Date(endTime)));
            }
        });
        // Called after the listener is attached, so selecting this button applies the 7-day preset
        // and locks the fields.
        radioGroup.check(R.id.rb_7day);
    }

    /**
     * Packs the range and postType into a Bundle under START_DATE, END_DATE and POST_TYPE; nothing
     * happens when activity is null, and activity must be a TabSelfCareActivity or the cast fails.
     */
    private void openHistory(long startDate, long endDate) {
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("START_DATE", startDate == 0 ?
                    (System.currentTimeMillis() - (Calendar.getInstance().getTime().getHours() * 60 * 60 * 1000L)) : startDate);
            bundle.putLong("END_DATE", endDate == 0 ? System.currentTimeMillis() : endDate);
            bundle.putInt("POST_TYPE", postType);
            ((TabSelfCareActivity) activity).showFragmentType3(bundle);

        }
    }

    @Override
    public String createTag() {
        // The tag differs from the class name, so any lookup by tag must use this string.
        return "SCAccountDetailChargeFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_charge_history;
    }
}
