/*
 * Shows the extra data volumes that can be bought for one data package, and submits a purchase for
 * the one the user picks. onCreateView binds the views, reads the package name from the DATA
 * argument and calls loadPlusList. When the load succeeds, the list is replaced with a zero-priced
 * placeholder followed by the server's entries. The adapter's select callback updates
 * selectedPackage and styles the confirm button; btn_confirm opens a confirmation dialog, and
 * onPositiveClick runs buyPlus. Network callbacks can arrive after unbind has nulled the views, so
 * each callback checks a bound view first.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.adapter.SCDataPlusAdapter;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.model.DataPlus;
import com.jalrolix.mocha.module.selfcare.network.restpaser.AbsResultData;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCDataPlus;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

import java.util.ArrayList;

public class SCDataPlusFragment extends BaseKeengFragment implements SwipeRefreshLayout.OnRefreshListener {
    Unbinder unbinder;
    @BindView(R.id.btnBack)
    AppCompatImageView btnBack;
    @BindView(R.id.tvTitle)
    AppCompatTextView tvTitle;
    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.txt_data_package_name)
    TextView txtDataPackageName;
    @BindView(R.id.txt_amount_title)
    AppCompatTextView txtAmountTitle;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btn_confirm)
    AppCompatTextView btnConfirm;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.loading_view)
    LoadingViewSC loadingView;
    @BindView(R.id.imageView3)
    ImageView imageView3;
    @BindView(R.id.imageView4)
    ImageView imageView4;
    /**
     * Package name sent with both requests; it stays empty when no DATA argument is given.
     */
    private String dataPackage = "";
    private SCDataPlusAdapter adapter;
    /**
     * The currently picked entry; the placeholder has price 0, which the confirm handler treats as
     * nothing chosen.
     */
    private DataPlus selectedPackage;
    /**
     * List handed to the adapter; after each successful load, index 0 holds the placeholder and
     * the server entries follow.
     */
    private ArrayList<DataPlus> plusList = new ArrayList<>();

    public static SCDataPlusFragment newInstance(Bundle args) {

        SCDataPlusFragment fragment = new SCDataPlusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String createTag() {
        return "SCDataPackagesFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_data_plus;
    }

    private void setupViews(View view) {
        // Binding has to come first, because the setup below dereferences loadingView and
        // recyclerView.
        unbinder = ButterKnife.bind(this, view);
        // Fills the inherited swipeRefreshLayout field from the same view that is bound to
        // refresh, and routes pull-to-refresh to onRefresh.
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        loadingView.setLoadingErrorListener(view1 -> {
        });

        // Retry reloads the list using the current dataPackage.
        loadingView.setBtnRetryListener(view1 -> {
            loadPlusList();
        });

        // Placeholder entry shown first in the list
        selectedPackage = new DataPlus(0, 0, true);

        plusList.add(selectedPackage);

        adapter = new SCDataPlusAdapter(activity);

        // A price of 0 means the placeholder row, so the button gets the processing background;
        // any priced entry restores the primary background.
        adapter.setListener(new SCDataPlusAdapter.SelectListener() {
            @Override
            public void onDataPlusSelected(DataPlus amount) {
                selectedPackage = amount;
                if (selectedPackage.getPrice() == 0) {
                    btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
                } else {
                    btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void buyPlus() {
        // The button switches to its processing text and background before the request is sent;
        // the response branch below sets them back.
        btnConfirm.setText(activity.getString(R.string.sc_processcing));
        btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
        if (selectedPackage == null) return;
        // Sends the package name together with the selected entry's price and volume.
        new SelfCareApi(activity).doBuyData(dataPackage, selectedPackage.getPrice(), selectedPackage.getVolume(), new Response.Listener<AbsResultData>() {
            @Override
            public void onResponse(AbsResultData response) {
                // The views may have been unbound while the request was in flight; a null button
                // means there is nothing left to update.
                if (btnConfirm == null) return;
                if (response != null) {
                    // Only error code "0" counts as success; any other code, including null, shows
                    // the failure toast.
                    if ("0".equals(response.getErrorCode())) {
                        showSuccessToast(getString(R.string.sc_send_request_successfully));
                    } else {
                        showFailToast(getString(R.string.sc_send_request_unsuccessfully));
                    }
                    btnConfirm.setText(activity.getString(R.string.confirm));
                    btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (btnConfirm == null) return;
                showFailToast(error.getMessage());
            }
        });
    }

    private void loadPlusList() {
        // During pull-to-refresh, onRefresh sets isLoadingFlag first, so the full-screen loading
        // view is skipped and only the swipe spinner shows.
        if (!isLoadingFlag) {
            loadingView.showLoading();
        }
        new SelfCareApi(activity).getDataVolumeLevelToBuy(dataPackage, new Response.Listener<RestSCDataPlus>() {
            @Override
            public void onResponse(RestSCDataPlus response) {
                // The refresh indicator is stopped on every response, before the unbound-view
                // check.
                stopRefresh();
                if (loadingView == null) return;
                if (response != null) {
                    // There are three outcomes. Code "0" with items rebuilds the list, code "0"
                    // with an empty list shows no-result, and any other code or missing data shows
                    // the empty state. A null response changes nothing beyond stopping the
                    // refresh. For example, two server entries give a list of three, with the
                    // placeholder first.
                    if ("0".equals(response.getErrorCode()) && response.getData() != null) {
                        if (response.getData().size() > 0) {
                            loadingView.hideAll();
                            plusList.clear();
                            // A new placeholder becomes the selection on every reload, so a pick
                            // made before the reload no longer counts.
                            selectedPackage = new DataPlus(0, 0, true);
                            plusList.add(selectedPackage);
                            plusList.addAll(response.getData());
                            adapter.setDataList(plusList);
                            adapter.notifyDataSetChanged();
                        } else {
                            loadingView.showNoResult();
                        }
                    } else {
                        loadingView.showEmpty();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefresh();
                if (loadingView == null) return;
                loadingView.showEmpty();
            }
        });
    }

    @Override
    public void onPositiveClick() {
        // The purchase starts here and not in onClick, which only opens the confirmation dialog.
        super.onPositiveClick();
        buyPlus();
    }

    @OnClick({R.id.txt_data_package_name, R.id.btn_confirm,R.id.imageView3, R.id.imageView4, R.id.btnBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // A zero price is the placeholder, so the press does nothing until a real volume
                // is chosen; the dialog text puts the volume first and the price second into
                // sc_confirm_data_plus.
                if (selectedPackage.getPrice() > 0) {
                    showFullDialog(getString(R.string.confirm),
                            String.format(getString(R.string.sc_confirm_data_plus), selectedPackage.getVolume().toString(), selectedPackage.getPrice().toString()),
                            getString(R.string.close), getString(R.string.ok));
                }
                break;
            case R.id.txt_data_package_name:
            case R.id.imageView4:
            case R.id.imageView3: {
                // The package name label and both icons all call showFragmentType5 with the
                // current package under DATA and action type 1; the cast requires the host
                // activity to be a TabSelfCareActivity.
                Bundle bundle = new Bundle();
                bundle.putSerializable("DATA", dataPackage);
                bundle.putInt("SC_ACTION_TYPE", 1);
                ((TabSelfCareActivity) activity).showFragmentType5(bundle);
                break;
            }
            case R.id.btnBack: {
                getActivity().onBackPressed();
                break;
            }

        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupViews(view);
        Bundle bundle = getArguments();
        // Without a DATA argument, the label keeps its layout text and dataPackage stays empty,
        // but the list is still requested.
        if (bundle != null && bundle.containsKey("DATA")) {
            dataPackage = bundle.getString("DATA");
            txtDataPackageName.setText(getString(R.string.sc_data_package) + ": " + dataPackage);
        }
        loadPlusList();
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the view bindings; callbacks that arrive afterwards see null views and return
        // early.
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Marks the load as a pull-to-refresh so that loadPlusList does not also show the
        // full-screen loader.
        isLoadingFlag = true;
        loadPlusList();
    }
}
