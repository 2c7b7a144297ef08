/*
 * Base for settings screens; it binds optional toolbar views with ButterKnife and hands the
 * created view to subclasses. onCreateView takes the view from BaseKeengFragment, binds this
 * fragment to it and then calls initViews, so subclasses can rely on bound fields there.
 * onDestroyView unbinds and drops the Unbinder so that bindings do not outlive the view. The back
 * icon, when present, calls onClickView, which presses back on the host activity.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;

public abstract class BaseSettingFragment extends BaseKeengFragment {
    /**
     * All toolbar fields are nullable because a layout may omit them; they then stay null, and
     * users such as setToolbarTitle check for that first.
     */
    @BindView(R.id.icBackToolbar)
    @Nullable
    protected AppCompatImageView icBackToolbar;
    @BindView(R.id.txtTitleToolbar)
    @Nullable
    protected AppCompatTextView txtTitle;
    @BindView(R.id.icOption)
    @Nullable
    protected AppCompatImageView icOptionToolbar;

    @BindView(R.id.appBar)
    @Nullable
    protected AppBarLayout appBarLayout;

    protected SettingActivity settingActivity;
    protected ApplicationController applicationController;
    protected Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a SettingActivity host fills settingActivity and applicationController; subclasses
        // attached to other activities must set applicationController themselves, as
        // BackupFragment does.
        if (context instanceof SettingActivity) {
            settingActivity = (SettingActivity) context;
            applicationController = (ApplicationController) settingActivity.getApplicationContext();
        }
        getResources();
    }

    @OnClick(value = {R.id.icBackToolbar})
    @Optional
    public void onClickView(View view) {
        if (view.getId() == R.id.icBackToolbar) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the view may never have been bound; clearing the reference also keeps a
        // later call from unbinding twice, which the binding class rejects.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    protected abstract void initViews(View view);

    public void setToolbarTitle(int title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }
}
