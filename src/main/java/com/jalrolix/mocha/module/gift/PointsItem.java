/*
 * Binds one point-balance row: it rounds the point value, formats the expiry date as
 * day-month-year, and shows both inside a localized sentence styled by buildPointText. The
 * separator line is hidden only on the last row.
 */
package com.jalrolix.mocha.module.gift;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.util.IsoDateFormatter;
import com.jalrolix.mocha.module.loyalty.base.ListItemAdapter;
import com.jalrolix.mocha.module.loyalty.models.ListPoints;

public class PointsItem extends ListItemAdapter<ListPoints> {

    @Override
    public void bind(View view, ListPoints data, int position) {
        TextView tvContentPointList = view.findViewById(R.id.tv_contentPoint);
        View line = view.findViewById(R.id.line);
        line.setVisibility(isLastItem(position) ? View.GONE : View.VISIBLE);
        // The value is rounded as a float, so 119.6 points shows as "120".
        tvContentPointList.setText(buildPointText(view.getContext(),
                String.valueOf(Math.round(data.getPointValue().floatValue())),
                IsoDateFormatter.formatIsoDateTime(data.getPointExpireDate(),"dd-MM-yyyy")
        ));
    }

    // Bolds the leading point value and everything from the expiry date to the end
    private SpannableString buildPointText(Context context, String point, String date) {
        String template = String.format(context.getString(R.string.kore_point_will), point, date);
        SpannableString spannable = new SpannableString(template);
        // The first bold span always covers characters 0 up to the point's length, such as 0 to 3
        // for "120", so the formatted sentence must begin with the point value.
        int pointEnd = point.length();
        // If the date text is not found, lastIndexOf returns -1 and setSpan throws, so the
        // resource string must contain the date placeholder.
        int dateStart = template.lastIndexOf(date);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, pointEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), dateStart, template.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_points;
    }
}
