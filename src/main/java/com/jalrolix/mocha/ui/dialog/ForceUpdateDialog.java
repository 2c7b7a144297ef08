/*
 * Shows a bottom-sheet fragment that asks the user to update the app. newInstance packs the title,
 * description, link and update type into the arguments. onCreateView finds the views, reads and
 * binds those values, attaches the click handler and expands the sheet when it is shown. The
 * update button opens the store listing for a fixed package name, cancel closes the sheet, and the
 * link opens the stored url. updateContent rebinds new values onto views that already exist.
 */
package com.jalrolix.mocha.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrolix.mocha.helper.ActivityNavigator;
import c.g.b.menu.ListUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.Objects;

public class ForceUpdateDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private BaseSlidingFragmentActivity activity;
    private ApplicationController app;

    private TextView titleView;
    private TextView descriptionView;
    private Button updateButton;
    private Button cancelButton;
    private TextView moreView;
    private String description;
    private String title;
    private String url;
    private int updateType;

    /**
     * The framework uses this empty constructor when it re-creates the fragment; the activity is
     * then recovered in onAttach.
     */
    public ForceUpdateDialog() {
    }

    public ForceUpdateDialog(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the arguments bundle survives re-creation; the activity given here is a plain field,
     * which is why onAttach has a fallback.
     */
    public static ForceUpdateDialog newInstance(BaseSlidingFragmentActivity activity, String title, String description, String url, int updateType) {
        ForceUpdateDialog instance = new ForceUpdateDialog(activity);
        Bundle bundle = new Bundle();
        bundle.putString("key_title", title);
        bundle.putString("key_description", description);
        bundle.putString("key_url", url);
        bundle.putInt("key_type_update", updateType);
        instance.setArguments(bundle);
        return instance;
    }

    private void bindContent(String title, String description, String url, int updateType) {
        // Type 0 shows cancel and hides the link, and any other type hides cancel. The url check
        // that follows then overrides the link's visibility; for example, type 1 with an empty url
        // hides cancel and makes the link INVISIBLE.
        if (updateType == 0) {
            moreView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }
        // An empty or missing url makes the link INVISIBLE, keeping its space. A non-empty url
        // shows it for every type, so type 0 with a url still shows it.
        if (TextUtils.isEmpty(url)) {
            moreView.setVisibility(View.INVISIBLE);
        } else {
            moreView.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
        descriptionView.setText(description);
    }

    private void readArguments() {
        // Without arguments, the fields keep their current values (null and 0 at first) and are
        // bound as they are.
        if (getArguments() != null) {
            title = getArguments().getString("key_title");
            description = getArguments().getString("key_description");
            // Bundle.getString with a default also returns "" when the key maps to null, so url is
            // never null once the arguments have been read.
            url = getArguments().getString("key_url", "");
            updateType = getArguments().getInt("key_type_update", 0);
        }
        bindContent(title, description, url, updateType);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireNonNull throws if the fragment has no host activity at this point.
        app = (ApplicationController) Objects.requireNonNull(getActivity()).getApplicationContext();
        // An activity passed to the constructor is kept; otherwise the host is used only when it
        // is a BaseSlidingFragmentActivity, and in any other case the field stays null.
        if (activity == null && getActivity() instanceof BaseSlidingFragmentActivity) {
            activity = (BaseSlidingFragmentActivity) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnUpdate:
                // This opens the store page for the fixed package name, not for the url argument.
                ActivityNavigator.openMarketApp(activity, "com.natcom.superapp");
                break;
            case R.id.tvShowMore:
                ListUtils.openUrl(app, activity, url, "0", "", "", false);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle must come before super.onCreate so that the style is in place when the dialog
        // is built.
        setStyle(STYLE_NO_TITLE, R.style.style_bottom_sheet_update_dialog_v2);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_force_update, container, false);
        findViews(view);
        readArguments();
        setListeners();
        // A DialogFragment creates its dialog before it calls onCreateView, so getDialog is
        // available here.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialogInterface -> {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return view;
    }

    /**
     * This relies on the views found in onCreateView, so it must not be called before the view
     * exists.
     */
    public void updateContent(String title, String description, String url, int updateType) {
        bindContent(title, description, url, updateType);
    }

    private void findViews(View view) {
        updateButton = (Button) view.findViewById(R.id.btnUpdate);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        descriptionView = (TextView) view.findViewById(R.id.tvDescription);
        moreView = view.findViewById(R.id.tvShowMore);
    }
}
