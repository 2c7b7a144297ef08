/*
 * newInstance stores the call-out type in the fragment arguments. onCreateView reads that type to
 * pick the title, finds the two text views and calls refreshData. refreshData asks CalloutManager
 * for the call-out data and writes the time left and the description when it arrives. The host
 * must be an AVNOActivity.
 */
package com.jalrolix.mocha.fragment.avno;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.database.model.callout.CalloutData;
import com.natcom.superapp.R;

import app.main.base.call.CalloutManager;

/**
 * The call-out account: the call-out time left and its description. Type 0 is calling out inside
 * the country, any other type calling abroad (the title says which).
 */
public class CalloutGlobalFragment extends Fragment {
    private static final String ARG_TYPE_OUT = "type_out";

    private AVNOActivity activity;
    private TextView remainView;
    private TextView descriptionView;

    /**
     * Keeping the type in the arguments rather than in a field lets it survive when the system
     * re-creates the fragment.
     */
    public static CalloutGlobalFragment newInstance(int typeOut) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE_OUT, typeOut);
        CalloutGlobalFragment fragment = new CalloutGlobalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AVNOActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_callout_global, container, false);
        // Without arguments the type falls back to 0, which selects the in-country title.
        int typeOut = getArguments() != null ? getArguments().getInt(ARG_TYPE_OUT) : 0;
        ((TextView) view.findViewById(R.id.ab_title)).setText(typeOut == 0 ? R.string.callout_title : R.string.callout_global_title);
        view.findViewById(R.id.ab_back_btn).setOnClickListener(v -> activity.onBackPressed());
        remainView = view.findViewById(R.id.tv_callout_remain);
        descriptionView = view.findViewById(R.id.tv_callout_desc);
        refreshData();
        return view;
    }

    /**
     * Loads the call-out data again; on error the old values stay and a toast tells it.
     */
    public void refreshData() {
        // Before onCreateView has run there is nothing to fill, so no request is made.
        if (remainView == null) return;
        CalloutManager.getInstance().fetchCalloutData(new CalloutManager.CalloutDataCallback() {
            @Override
            public void onLoaded(CalloutData callout) {
                // The view is checked again because this callback runs later, after the request
                // completes.
                if (remainView == null) return;
                remainView.setText(callout.getRemain());
                descriptionView.setText(callout.getDescription());
            }

            @Override
            public void onError(String message) {
                // The server's message is shown as it came, for a long duration, and the text
                // views keep their previous values.
                activity.showToastWithDuration(message, Toast.LENGTH_LONG);
            }
        });
    }
}
