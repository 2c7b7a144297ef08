/*
 * Shows the report of a finished match. onCreateView puts a loading text in reportView and asks
 * IqGameManager for the report of the host activity's game id and the argument match id, passing
 * this fragment. handleReport then replaces the text with the reply's desc or an error. reportView
 * exists only between onCreateView and onDestroyView, so a reply handled outside that window is
 * ignored.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.natcom.superapp.R;

import org.json.JSONObject;

import api.request.IqGameManager;

/**
 * The end of a match: the match report from the server (reply {"code", "desc"}, its text shown),
 * or an error when it cannot be had.
 */
public class WinViettelIQFragment extends Fragment {
    private static final String ARG_START_TIME = "start_time";
    private static final String ARG_MATCH = "match_id";
    private TextView reportView;

    /**
     * The values go in the arguments Bundle so they survive the system recreating the fragment;
     * onCreateView reads back the match id.
     */
    public static WinViettelIQFragment newInstance(long startTime, String matchId) {
        Bundle args = new Bundle();
        args.putLong(ARG_START_TIME, startTime);
        args.putString(ARG_MATCH, matchId);
        WinViettelIQFragment fragment = new WinViettelIQFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iq_win, container, false);
        reportView = view.findViewById(R.id.tv_iq_report);
        reportView.setText(R.string.loading);
        // The cast requires the host to be a ViettelIQActivity.
        ViettelIQActivity activity = (ViettelIQActivity) requireActivity();
        IqGameManager.getInstance().getReport(activity.getGameId(), requireArguments().getString(ARG_MATCH), this);
        return view;
    }

    /**
     * An empty reply means the request failed.
     */
    public void handleReport(String data) {
        if (reportView == null) return;
        JSONObject json = QuestionViettelIQFragment.parse(data);
        // Null or empty data is tested before json is read. Any code other than 200, including a
        // missing one (optInt gives 0), shows the generic error. For example,
        // {"code":200,"desc":"x"} shows x.
        if (data == null || data.isEmpty() || json.optInt("code") != 200) {
            reportView.setText(R.string.e601_error_but_undefined);
        } else {
            reportView.setText(json.optString("desc"));
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the view reference lets handleReport's null check reject late replies.
        reportView = null;
        super.onDestroyView();
    }
}
