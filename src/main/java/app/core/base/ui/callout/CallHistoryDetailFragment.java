/*
 * Lists the individual calls stored under one call-history id and offers call, chat and contact
 * actions for their number. newInstance stores the id. onAttach keeps the activity as the listener
 * when it implements OnCallHistoryActionListener. onCreateView loads the detail rows from
 * CallHistoryDao, takes the number from the first row, adds one TextView per call and wires the
 * three buttons. Each button acts on that number and does nothing while it is empty.
 */
package app.core.base.ui.callout;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.database.dao.CallHistoryDao;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.CallHistoryDetail;
import com.jalrolix.mocha.helper.TimeHelper;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The calls of one history row (its number, newest first, each with its time and length), and
 * what can be done with the number: call it, chat with it, open its contact.
 */
public class CallHistoryDetailFragment extends Fragment {
    private static final String ARG_HISTORY_ID = "history_id";
    /**
     * Stays null when the host does not implement the interface; the chat and contact buttons then
     * do nothing.
     */
    private OnCallHistoryActionListener listener;

    /** The host opens the chat or the contact of the number. */
    public interface OnCallHistoryActionListener {
        void openChat(String number);

        void openContactDetail(String number);
    }

    public static CallHistoryDetailFragment newInstance(long historyId) {
        CallHistoryDetailFragment fragment = new CallHistoryDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_HISTORY_ID, historyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnCallHistoryActionListener) {
            listener = (OnCallHistoryActionListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_core_call_history_detail, container, false);
        final ApplicationController app = ApplicationController.getInstance();
        // Missing arguments or a missing key give -1, which is passed to the DAO unchanged.
        long historyId = getArguments() == null ? -1 : getArguments().getLong(ARG_HISTORY_ID, -1);
        ArrayList<CallHistoryDetail> calls = CallHistoryDao.getInstance(app).getCallHistoryDetails(historyId);
        // The number comes from the first row. With no rows it is null, the number field shows
        // nothing and the name field is set to an empty string instead of a looked-up name.
        final String number = calls.isEmpty() ? null : calls.get(0).getPhoneNumber();
        ((TextView) view.findViewById(R.id.call_detail_number)).setText(number);
        ((TextView) view.findViewById(R.id.call_detail_name)).setText(
                TextUtils.isEmpty(number) ? "" : app.getMessageBusiness().getDisplayName(number));
        LinearLayout rows = view.findViewById(R.id.call_detail_rows);
        for (CallHistoryDetail call : calls) {
            TextView row = new TextView(getContext());
            String text = TimeHelper.formatDate(getResources(), call.getCallTime());
            // The stored duration is treated as seconds and scaled to milliseconds for
            // formatDuration, so 75 becomes 75000. The 1000L keeps the product in long arithmetic.
            // A row with a zero or negative duration shows only its date.
            if (call.getDuration() > 0) text += "  " + TimeHelper.formatDuration(call.getDuration() * 1000L);
            row.setText(text);
            rows.addView(row);
        }
        view.findViewById(R.id.call_detail_call).setOnClickListener(v -> {
            // Calling needs a BaseSlidingFragmentActivity host, otherwise the tap is ignored. The
            // third argument false asks for a voice call, since CallHistoryFragment passes its
            // video flag in that position.
            if (!TextUtils.isEmpty(number) && getActivity() instanceof BaseSlidingFragmentActivity) {
                app.getCallManager().startCallByNumber((BaseSlidingFragmentActivity) getActivity(), number, false, true);
            }
        });
        view.findViewById(R.id.call_detail_chat).setOnClickListener(v -> {
            // Chat and contact are not handled here; they are handed to the host through the
            // listener.
            if (listener != null && !TextUtils.isEmpty(number)) listener.openChat(number);
        });
        view.findViewById(R.id.call_detail_info).setOnClickListener(v -> {
            if (listener != null && !TextUtils.isEmpty(number)) listener.openContactDetail(number);
        });
        return view;
    }
}
