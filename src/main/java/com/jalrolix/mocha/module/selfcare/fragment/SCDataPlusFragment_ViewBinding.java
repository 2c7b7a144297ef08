/*
 * Links the data plus purchase layout to the fields of SCDataPlusFragment, and later releases
 * those links. The constructor finds each required view by id under the root and stores it on the
 * fragment. It gives btnBack, imageView3, imageView4, txt_data_package_name and btn_confirm their
 * own debounced listeners, and all of them call the fragment's onClick, which branches on the view
 * id. Every listener captures the fragment, so unbind nulls the fragment's fields and detaches all
 * five listeners. unbind may run only once.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

public class SCDataPlusFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; its null state is what rejects a repeated unbind.
     */
    private SCDataPlusFragment target;

    /**
     * These five references let unbind reach the clickable views after the fragment's own fields
     * have been nulled.
     */
    private View viewBtnBack;

    private View viewImageView3;

    private View viewImageView4;

    private View viewTxtDataPackageName;

    private View viewBtnConfirm;

    @UiThread
    public SCDataPlusFragment_ViewBinding(final SCDataPlusFragment target, View source) {
        this.target = target;

        View view;
        // A clickable view is first fetched untyped, so the same instance can be cast into the
        // field and given a listener; a missing id throws with a message naming both the field and
        // onClick.
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", AppCompatImageView.class);
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without click handling are found and cast in one call; a wrong class fails with
        // the field name in the message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", AppCompatTextView.class);
        target.layoutBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.imageView3, "field 'imageView3' and method 'onClick'");
        target.imageView3 = Utils.castView(view, R.id.imageView3, "field 'imageView3'", ImageView.class);
        viewImageView3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageView4, "field 'imageView4' and method 'onClick'");
        target.imageView4 = Utils.castView(view, R.id.imageView4, "field 'imageView4'", ImageView.class);
        viewImageView4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_data_package_name, "field 'txtDataPackageName' and method 'onClick'");
        target.txtDataPackageName = Utils.castView(view, R.id.txt_data_package_name, "field 'txtDataPackageName'", TextView.class);
        viewTxtDataPackageName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.txtAmountTitle = Utils.findRequiredViewAsType(source, R.id.txt_amount_title, "field 'txtAmountTitle'", AppCompatTextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        // btn_confirm reaches onClick like the other views; whether a press does anything depends
        // on the price of the fragment's selected entry.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
        target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", AppCompatTextView.class);
        viewBtnConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // refresh is bound here, and the fragment also looks up the same id for its inherited
        // swipe field.
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingViewSC.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SCDataPlusFragment target = this.target;
        // Repeat calls fail here before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.tvTitle = null;
        target.layoutBack = null;
        target.imageView3 = null;
        target.imageView4 = null;
        target.txtDataPackageName = null;
        target.txtAmountTitle = null;
        target.recyclerView = null;
        target.btnConfirm = null;
        target.refresh = null;
        target.loadingView = null;

        // Clearing the listeners drops the anonymous listeners and the fragment reference each one
        // holds.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewImageView3.setOnClickListener(null);
        viewImageView3 = null;
        viewImageView4.setOnClickListener(null);
        viewImageView4 = null;
        viewTxtDataPackageName.setOnClickListener(null);
        viewTxtDataPackageName = null;
        viewBtnConfirm.setOnClickListener(null);
        viewBtnConfirm = null;
    }
}
