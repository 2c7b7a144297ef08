/*
 * Shows a searchable list for picking either a province or, when the arguments carry a province
 * id, one of that province's districts, and reports the pick to a listener. initView binds the
 * views, sets up the adapter and search filter, then starts the first load. Retry and
 * swipe-to-refresh repeat the same province-or-district choice based on provinceId. Both loaders
 * refill the shared provinces list from the self-care API and switch loadingView between its
 * loading, content, no-result and empty states.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.adapter.ProvinceAdapter;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.model.SCProvince;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCProvince;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

import java.util.ArrayList;

public class SCSelectProvinceFragment extends BaseKeengFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.btnBack)
    AppCompatImageView btnBack;
    @BindView(R.id.tvTitle)
    AppCompatTextView tvTitle;
    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.loading_view)
    LoadingViewSC loadingView;

    Unbinder unbinder;
    private ProvinceAdapter provinceAdapter;
    /**
     * One list instance serves the whole fragment. Each successful load clears and refills it
     * before giving it to the adapter, so provinces and districts never mix.
     */
    private ArrayList<SCProvince> provinces;
    /**
     * Starts as the empty string. A non-null, non-empty value switches every load, retry and
     * refresh to the districts of that province.
     */
    private String provinceId;
    /**
     * Without a listener, tapping a row does nothing, and the screen does not close either.
     */
    private ProvinceSelectedListener selectListener;

    /**
     * Callback for the owner of this screen. It receives the tapped row, which is an SCProvince
     * whether the list shows provinces or districts.
     */
    public interface ProvinceSelectedListener {
        void onProvinceSelected(SCProvince selectedProvince);
    }

    public SCSelectProvinceFragment() {
        this.provinces = new ArrayList<>();
        provinceId = "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        return rootView;
    }

    @Override
    public String createTag() {
        return "SCDataPackagesFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_select_province;
    }

    @Override
    public void onDestroy() {
        // Unbinding happens in onDestroy rather than onDestroyView, so the view fields stay set
        // until the fragment itself is destroyed.
        unbinder.unbind();
        super.onDestroy();
    }

    private void initView(View v) {
        unbinder = ButterKnife.bind(this, v);
        // swipeRefreshLayout is a base-class field looked up from the same refresh id as the bound
        // refresh field, so both refer to one widget. The null check lets setup go on if that
        // lookup finds nothing.
        swipeRefreshLayout = v.findViewById(R.id.refresh);
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        loadingView.setLoadingErrorListener(v1 -> {
            // Ignore.
        });
        // Retry repeats whichever load applies to provinceId, so a failed district load is retried
        // as districts, not provinces.
        loadingView.setBtnRetryListener(v12 -> {
            if (provinceId != null && !provinceId.isEmpty()) {
                loadDistricts(provinceId);
            } else {
                loadProvinces();
            }
        });

        provinceAdapter = new ProvinceAdapter(activity);
        // The cast requires the host activity to be a TabSelfCareActivity. The screen closes only
        // after a set listener has received the selection.
        provinceAdapter.setOnProvinceSelectedListener(new ProvinceAdapter.OnProvinceSelectedListener() {
            @Override
            public void onProvinceSelected(SCProvince selectedProvince) {
                if (selectListener != null) {
                    selectListener.onProvinceSelected(selectedProvince);
                    ((TabSelfCareActivity) activity).popFragmentOrFinish();
                }
            }
        });
        recyclerView.setAdapter(provinceAdapter);

        // With a province id the list shows that province's districts, otherwise all provinces.
        Bundle arguments = getArguments();
        // Example: with SC_PROVINCE_ID set to a province id, the screen shows the district title
        // and calls loadDistricts with that id. No arguments, no key, or a null or empty value
        // lead to the province list.
        if (arguments != null && arguments.containsKey("SC_PROVINCE_ID")) {
            provinceId = arguments.getString("SC_PROVINCE_ID");
        }
        if (provinceId != null && !provinceId.isEmpty()) {
            tvTitle.setText(getString(R.string.sc_choose_district));
            loadDistricts(provinceId);
        } else {
            tvTitle.setText(getString(R.string.sc_choose_province_city));
            loadProvinces();
        }

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit refilters the adapter with the full current text, so clearing the box
                // passes the empty string.
                provinceAdapter.filter(editable.toString());
            }
        });
    }

    private void loadProvinces() {
        // Shows the full-screen loading state only while isLoadingFlag is false. onRefresh sets
        // that flag, so a pull-to-refresh skips it.
        if(!isLoadingFlag) loadingView.showLoading();
        SelfCareApi selfCareApi = new SelfCareApi(activity);
        selfCareApi.getProvinces(response -> {
            stopRefresh();
            // Error code "0" with a non-empty list shows the rows, and "0" with an empty list
            // shows no-result. A null response, any other code or null data shows the empty state,
            // and so does a network error.
            if (response != null && "0".equals(response.getErrorCode()) &&
                    response.getData() != null) {
                if (response.getData().size() > 0) {
                    if (loadingView != null) {
                        loadingView.hideAll();
                    }
                    provinces.clear();
                    provinces.addAll(response.getData());
                    if (provinceAdapter != null) {
                        provinceAdapter.setProvinces(provinces);
                        provinceAdapter.notifyDataSetChanged();
                    }
                } else {
                    if(loadingView != null) {
                        loadingView.showNoResult();
                    }
                }
            } else {
                if(loadingView != null) {
                    loadingView.showEmpty();
                }
            }
        }, error -> {
            stopRefresh();
            if(loadingView != null) {
                loadingView.showEmpty();
            }
        });
    }
    /**
     * Same flow and same outcome mapping as loadProvinces, but it asks for the districts of the
     * given id. The results land in the same provinces list and adapter.
     */
    private void loadDistricts(String provinceId) {
        if(!isLoadingFlag) loadingView.showLoading();
        SelfCareApi selfCareApi = new SelfCareApi(activity);
        selfCareApi.getDistricts(provinceId, new Response.Listener<RestSCProvince>() {
            @Override
            public void onResponse(RestSCProvince response) {
                stopRefresh();
                if (response != null && "0".equals(response.getErrorCode()) &&
                        response.getData() != null) {
                    if (response.getData().size() > 0) {
                        if (loadingView != null) loadingView.hideAll();
                        provinces.clear();
                        provinces.addAll(response.getData());
                        provinceAdapter.setProvinces(provinces);
                        provinceAdapter.notifyDataSetChanged();
                    } else {
                        if (loadingView != null) loadingView.showNoResult();
                    }
                } else {
                    if (loadingView != null) loadingView.showEmpty();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefresh();
                if (loadingView != null) loadingView.showEmpty();
            }
        });
    }

    /**
     * Only btnBack reaches this method, both through this annotation and through the binding
     * class. It defers to the activity's back handling.
     */
    @OnClick({R.id.btnBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
        }
    }

    public void setProvinceSelectedListener(ProvinceSelectedListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void onRefresh() {
        // Setting isLoadingFlag before loading stops the load methods from also showing the full
        // loading view during a swipe refresh.
        isLoadingFlag = true;
        if (provinceId != null && !provinceId.isEmpty()) {
            loadDistricts(provinceId);
        } else {
            loadProvinces();
        }
    }
}
