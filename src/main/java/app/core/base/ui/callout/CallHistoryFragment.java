/*
 * Shows every call-history row from CallHistoryDao in a vertical RecyclerView, with an empty note
 * when there are none, and serves as the adapter's listener. The call and video buttons both go
 * through callBack, which differ only in the video flag. A tap on a row opens the detail screen
 * through ActivityNavigator. Both kinds of action need a non-null item and a
 * BaseSlidingFragmentActivity host, otherwise they do nothing.
 */
package app.core.base.ui.callout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.dao.CallHistoryDao;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.CallHistoryAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.CallHistory;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The call history (newest first, from the call_history table); a row's buttons call the number
 * back, a tap on the row opens its calls.
 */
public class CallHistoryFragment extends Fragment implements CallHistoryAdapter.CallHistoryListener {

    public static CallHistoryFragment newInstance() {
        return new CallHistoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_core_call_history, container, false);
        // The list is read once, when the view is created. Calls made later show up only after the
        // view is created again.
        ArrayList<CallHistory> items = CallHistoryDao.getInstance(ApplicationController.getInstance()).getAllCallHistory();
        RecyclerView list = view.findViewById(R.id.call_history_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new CallHistoryAdapter(getContext(), items, this));
        // The empty note is visible exactly when the query returned zero rows; otherwise it takes
        // no space.
        view.findViewById(R.id.call_history_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onCallClick(CallHistory item) {
        callBack(item, false);
    }

    @Override
    public void onVideoCallClick(CallHistory item) {
        callBack(item, true);
    }

    /** A tap on the row opens the calls it groups. */
    @Override
    public void onItemClick(CallHistory item) {
        if (item == null || !(getActivity() instanceof BaseSlidingFragmentActivity)) return;
        ActivityNavigator.openCallHistoryDetail((BaseSlidingFragmentActivity) getActivity(), item);
    }

    /**
     * The video flag goes in as the third argument of startCallByNumber. The fourth is always true
     * here, as on the detail screen.
     */
    private void callBack(CallHistory item, boolean video) {
        if (item == null || !(getActivity() instanceof BaseSlidingFragmentActivity)) return;
        ApplicationController.getInstance().getCallManager().startCallByNumber(
                (BaseSlidingFragmentActivity) getActivity(), item.getPhoneNumber(), video, true);
    }
}
