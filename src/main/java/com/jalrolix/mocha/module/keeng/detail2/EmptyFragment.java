/*
 * Shows the fragment_empty layout with an empty argument bundle and has no data or loading of its
 * own.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;

public class EmptyFragment extends BaseKeengFragment {

    /**
     * The bundle is always empty; it exists only so getArguments does not return null.
     */
    public static EmptyFragment newInstance() {
        Bundle arguments = new Bundle();
        EmptyFragment fragment = new EmptyFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String createTag() {
        return "EmptyFragment";
    }

    /**
     * Layout resource this fragment supplies to its base class.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_empty;
    }
}
