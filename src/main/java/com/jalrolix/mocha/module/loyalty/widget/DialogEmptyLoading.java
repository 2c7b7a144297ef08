package com.jalrolix.mocha.module.loyalty.widget;

import android.content.Context;
import android.widget.ProgressBar;

import com.jalrolix.mocha.module.loyalty.base.BaseDialog;
import com.natcom.superapp.R;

import butterknife.BindView;

/**
 * A spinner alone on a clear window, shown while a loyalty request runs. It can't be cancelled by
 * the user; the screen dismisses it when the request ends.
 */
public class DialogEmptyLoading extends BaseDialog {
    @BindView(R.id.progress_wheel)
    ProgressBar progressLoading;

    public DialogEmptyLoading(Context context) {
        super(context, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_empty_loading;
    }

    @Override
    protected void initViews() {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
