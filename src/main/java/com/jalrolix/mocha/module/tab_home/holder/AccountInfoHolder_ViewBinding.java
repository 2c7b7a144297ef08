/*
 * Connects the view fields of an AccountInfoHolder to views inside its row, and disconnects them
 * again. The constructor looks up each id in the source view. unbind clears the fields and may run
 * only once per binding object.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class AccountInfoHolder_ViewBinding implements Unbinder {
    private AccountInfoHolder target;

    /**
     * Every lookup is optional, so an id missing from the layout leaves its field null instead of
     * throwing. The quoted field name is used in the error raised when a found view has the wrong
     * type.
     */
    @UiThread
    public AccountInfoHolder_ViewBinding(AccountInfoHolder target, View source) {
        this.target = target;

        target.tvPhone = Utils.findOptionalViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.tvPackageName = Utils.findOptionalViewAsType(source, R.id.tv_pack_name, "field 'tvPackageName'", TextView.class);
        target.tvMainAcc = Utils.findOptionalViewAsType(source, R.id.tv_main_acc, "field 'tvMainAcc'", TextView.class);
        target.tvProAcc = Utils.findOptionalViewAsType(source, R.id.tv_pro_acc, "field 'tvProAcc'", TextView.class);
        target.tvDataVolume = Utils.findOptionalViewAsType(source, R.id.tv_data_volume, "field 'tvDataVolume'", TextView.class);
        target.layoutTitle = Utils.findOptionalViewAsType(source, R.id.layout_title, "field 'layoutTitle'", RelativeLayout.class);
        target.viewInfo = Utils.findOptionalViewAsType(source, R.id.view_info, "field 'viewInfo'", CardView.class);
    }

    /**
     * target is cleared before the fields, so a second call hits the null check and throws
     * IllegalStateException. Afterwards all seven view fields of the holder are null.
     */
    @Override
    @CallSuper
    public void unbind() {
        AccountInfoHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.tvPhone = null;
        target.tvPackageName = null;
        target.tvMainAcc = null;
        target.tvProAcc = null;
        target.tvDataVolume = null;
        target.layoutTitle = null;
        target.viewInfo = null;
    }
}
