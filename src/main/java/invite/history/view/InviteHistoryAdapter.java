/*
 * Renders invite history rows in a RecyclerView through BaseRecyclerAdapter, filling either a
 * header title or a data row. A data row shows the formatted recipient number, the date and a
 * stage badge whose icon, label and color depend on the stage value. The activity passed to the
 * constructor supplies those strings and colors.
 */
package invite.history.view;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.BaseRecyclerAdapter;
import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.RecyclerViewHolder;
import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.e.Result;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TimeHelper;

import java.util.List;

public class InviteHistoryAdapter extends BaseRecyclerAdapter {
    /**
     * Source of the badge strings and colors; it must be non-null whenever a data row is bound.
     */
    private Activity activity;

    public InviteHistoryAdapter(Activity activity, int layoutId, int headerLayoutId, List<HistoryRow> list) {
        super(layoutId, headerLayoutId, list);
        this.activity = activity;
    }

    /**
     * Object overload: the item is cast to HistoryRow, so only HistoryRow instances may arrive
     * here.
     */
    @Override
    protected void bindItem(RecyclerViewHolder holder, Object item) {
        bindRow(holder, (HistoryRow) item);
    }

    protected void bindTitle(RecyclerViewHolder holder, HistoryRow item) {
        holder.setText(R.id.tv_title, Html.fromHtml(item.getMessage()));
    }

    /**
     * Result overload: fills the title from the row's message, which is parsed as HTML.
     */
    @Override
    protected void bindItem(RecyclerViewHolder holder, Result item) {
        bindTitle(holder, (HistoryRow) item);
    }

    protected void bindRow(RecyclerViewHolder holder, HistoryRow item) {
        HistoryItem object = item.data;
        // When data is null the holder's views keep whatever they already showed.
        if (object != null) {
            holder.setText(R.id.tv_title, PhoneNumberHelper.getInstance().formatPhoneNumber(ApplicationController.getInstance(), object.getRecipient()));
            holder.setText(R.id.tv_date, TimeHelper.formatDate(object.getTimestamp()));
            TextView textView = (TextView) holder.getView(R.id.tv_state);
            // Stages 2 and 1 match the stateFilter codes the fragment sends for the same labels;
            // any other stage, such as 0, takes the last branch with commission_state_other.
            if (object.getStage() == 2) {
                holder.setImageResource(R.id.iv_icon, R.drawable.ic_invite_close_v2);
                textView.setText(activity.getString(R.string.commission_state_1));
                textView.setTextColor(activity.getResources().getColor(R.color.sc_color_FE3B30));
            } else if (object.getStage() == 1) {
                holder.setImageResource(R.id.iv_icon, R.drawable.ic_invite_complete_v2);
                textView.setText(activity.getString(R.string.commission_state_0));
                textView.setTextColor(activity.getResources().getColor(R.color.sc_color_00B027));
            } else {
                holder.setImageResource(R.id.iv_icon, R.drawable.ic_invite_process_v2);
                textView.setText(activity.getString(R.string.commission_state_other));
                textView.setTextColor(activity.getResources().getColor(R.color.sc_text_number));
            }
        }
    }
}
