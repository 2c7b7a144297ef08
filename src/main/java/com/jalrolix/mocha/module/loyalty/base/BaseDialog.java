/*
 * Base for dialogs built from a subclass layout: the constructor applies the DialogSize80 style
 * and whether the dialog can be cancelled, and onCreate drops the title, sets the layout, binds
 * views with ButterKnife and then calls initViews.
 */
package com.jalrolix.mocha.module.loyalty.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;

import com.natcom.superapp.R;

@SuppressLint("NonConstantResourceId")
public abstract class BaseDialog extends Dialog {
    public BaseDialog(Context context, boolean isCancel) {
        super(context, R.style.DialogSize80);
        setCancelable(isCancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView; the platform throws if content
        // was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViews();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews();
}
