/*
 * Shows a menu of self-care support entries and routes each tap. Chat is delegated to
 * SelfCareUtils, store opens another screen in the host activity, and FAQ, website and fan page
 * open fixed web addresses through DomainConfig. initViews registers this fragment as the click
 * handler for each layout, and the back button goes back.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;

public class SCMoreFragment extends BaseKeengFragment implements View.OnClickListener {
    private View chatLayout;
    private View storeLayout;
    private View webLayout;
    private View faqLayout;
    private View fanpageLayout;
    private View backButton;

    public static SCMoreFragment newInstance() {
        return new SCMoreFragment();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here do nothing; every layout wired in initViews has a case.
        switch (view.getId()) {
            case R.id.layout_chat:
                // Chat is handled by SelfCareUtils with the hosting activity; no web address is
                // involved.
                SelfCareUtils.openOfficialAccount(activity);
                break;
            // Store passes a null Bundle, and the host activity must be a TabSelfCareActivity for
            // the cast to succeed.
            case R.id.layout_store:
                ((TabSelfCareActivity) activity).showFragmentType6(null);
                break;
            case R.id.layout_faq:
                // Each link branch calls DomainConfig.getInstance before the static openWebView. Keep
                // that order when adding links.
                DomainConfig.getInstance(activity);
                // openWebView takes the application cast to ApplicationController, so the app class
                // must be that type.
                DomainConfig.openWebView((ApplicationController) activity.getApplication(), activity, "https://www.operator.example/support/faqs");

                break;
            case R.id.layout_web:
                // Same two-step call as the FAQ branch, here with the main site address.
                DomainConfig.getInstance(activity);
                DomainConfig.openWebView((ApplicationController) activity.getApplication(), activity, "https://www.operator.example");
                break;

            case R.id.layout_fanpage:
                // Same call order, opening the fan page address.
                DomainConfig.getInstance(activity);
                DomainConfig.openWebView((ApplicationController) activity.getApplication(), activity, "https://www.facebook.com/operatorpage");

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    /**
     * All six views must exist in fragment_sc_more, since each is used without a null check.
     */
    private void initViews(View view) {
        chatLayout = view.findViewById(R.id.layout_chat);
        faqLayout = view.findViewById(R.id.layout_faq);
        storeLayout = view.findViewById(R.id.layout_store);
        fanpageLayout = view.findViewById(R.id.layout_fanpage);
        webLayout = view.findViewById(R.id.layout_web);
        backButton = view.findViewById(R.id.btnBack);
        chatLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        fanpageLayout.setOnClickListener(this);
        webLayout.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    @Override
    public String createTag() {
        return SCMoreFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_more;
    }
}
