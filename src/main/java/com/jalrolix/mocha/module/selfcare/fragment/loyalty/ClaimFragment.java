/*
 * Bare fragment for the claim screen that supplies only a fixed tag and layout, built through
 * newInstance with the caller's arguments.
 */
package com.jalrolix.mocha.module.selfcare.fragment.loyalty;

import android.os.Bundle;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;

public class ClaimFragment extends BaseKeengFragment {
    @Override
    public String createTag() {
        return "SCMyClaimFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_my_claim;
    }

    public static ClaimFragment newInstance(Bundle args) {
        ClaimFragment fragment = new ClaimFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
