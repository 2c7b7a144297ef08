/*
 * onCreateView inflates the screen, wires the back and choose buttons and the package list, then
 * calls refreshData. refreshData shows the current account's virtual number and asks AvnoHelper
 * for the packages; its callback refills both packages and the adapter. The two are filled in the
 * same order, so a tapped row position picks its PackageAVNO directly. The host must be an
 * AVNOActivity.
 */
package com.jalrolix.mocha.fragment.avno;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.avno.PackageAVNO;
import com.jalrolix.mocha.helper.AvnoHelper;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The virtual number home: the user's virtual number (or a button to choose one from the number
 * list) and the virtual-number packages on sale; a package opens its detail.
 */
public class AVNOFragment extends Fragment {
    private AVNOActivity activity;
    private ApplicationController app;
    private TextView numberView;
    private View chooseButton;
    private ArrayAdapter<String> packageAdapter;
    /**
     * Runs in step with packageAdapter: after each successful load both hold the same items in the
     * same order, so row i of the list is packages.get(i).
     */
    private final ArrayList<PackageAVNO> packages = new ArrayList<>();

    public static AVNOFragment newInstance() {
        return new AVNOFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity is not an AVNOActivity.
        activity = (AVNOActivity) context;
        app = (ApplicationController) activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avno, container, false);
        ((TextView) view.findViewById(R.id.ab_title)).setText(R.string.avno_title);
        view.findViewById(R.id.ab_back_btn).setOnClickListener(v -> activity.onBackPressed());
        numberView = view.findViewById(R.id.tv_avno_number);
        chooseButton = view.findViewById(R.id.btn_avno_choose);
        chooseButton.setOnClickListener(v -> activity.showCallBackFragment(true));
        ListView packageList = view.findViewById(R.id.list_avno_package);
        // The adapter holds only the package names; the full PackageAVNO objects stay in packages.
        packageAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        packageList.setAdapter(packageAdapter);
        // Relies on the parallel fill in refreshData: the tapped position is used as an index into
        // packages.
        packageList.setOnItemClickListener((parent, row, position, id) -> activity.showPackageDetail(packages.get(position)));
        refreshData();
        return view;
    }

    /**
     * Shows the account's virtual number again and reloads the packages.
     */
    public void refreshData() {
        // Before onCreateView has run, numberView is null, so a call this early returns without
        // showing anything or fetching packages.
        if (numberView == null) return;
        UserInfo2 user = app.getAccountManager().getCurrentUser();
        String number = user != null ? user.getVirtualNumber() : null;
        // TextUtils.isEmpty treats null and "" alike, so both a missing user and an empty number
        // show the no-number text together with the choose button.
        boolean hasNumber = !TextUtils.isEmpty(number);
        numberView.setText(hasNumber ? number : getString(R.string.avno_no_number));
        chooseButton.setVisibility(hasNumber ? View.GONE : View.VISIBLE);
        AvnoHelper.getInstance(app).getPackages(new AvnoHelper.PackageListCallback() {
            @Override
            public void onSuccess(ArrayList<PackageAVNO> result) {
                // Both lists are cleared before refilling, so a repeated refresh replaces rows
                // instead of adding to them; 3 packages followed by a reply of 2 leaves 2 rows.
                packages.clear();
                packages.addAll(result);
                packageAdapter.clear();
                for (PackageAVNO item : result) packageAdapter.add(item.getName());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Shows a fixed error text and leaves the previous package list in place.
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        });
    }
}
