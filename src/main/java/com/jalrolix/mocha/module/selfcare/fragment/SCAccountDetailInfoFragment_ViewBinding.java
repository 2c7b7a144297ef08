/*
 * Connects the account detail layout to the view fields of SCAccountDetailInfoFragment, and later
 * clears those links. The constructor looks up each required view by id under the given root and
 * stores it on the target. It routes btnBack and btn_find_a_showroom to the target's single
 * onClick, which tells them apart by view id. unbind may run only once; afterwards every bound
 * field on the target is null and both click listeners are removed.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

public class SCAccountDetailInfoFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value here marks the bindings as
     * already released.
     */
    private SCAccountDetailInfoFragment target;

    /**
     * Kept so unbind can still reach this view to remove its listener after target.btnBack has
     * been nulled.
     */
    private View viewBtnBack;

    private View viewBtnFindAShowroom;

    @UiThread
    public SCAccountDetailInfoFragment_ViewBinding(final SCAccountDetailInfoFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, with a message naming the field and method, if the layout has
        // no view with this id, so a missing id fails at bind time and not as a later null.
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", AppCompatImageView.class);
        viewBtnBack = view;
        // The debouncing listener ignores rapid repeat taps and forwards to target.onClick, the
        // same handler the showroom button uses.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without click handling are found and cast in one call; a view of the wrong class
        // fails with the field name in the message.
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", AppCompatTextView.class);
        target.layoutBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
        target.imvAvatar = Utils.findRequiredViewAsType(source, R.id.imvAvatar, "field 'imvAvatar'", CircleImageView.class);
        target.tvContactAvatar = Utils.findRequiredViewAsType(source, R.id.tv_contact_avatar, "field 'tvContactAvatar'", AppCompatTextView.class);
        target.tvAvatarDefault = Utils.findRequiredViewAsType(source, R.id.tv_avatar_default, "field 'tvAvatarDefault'", AppCompatTextView.class);
        target.layoutProfileAvatar = Utils.findRequiredViewAsType(source, R.id.layout_profile_avatar, "field 'layoutProfileAvatar'", RelativeLayout.class);
        target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", AppCompatTextView.class);
        target.txtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txt_phone_number, "field 'txtPhoneNumber'", AppCompatTextView.class);
        target.txtToChangeInfo = Utils.findRequiredViewAsType(source, R.id.txt_to_change_info, "field 'txtToChangeInfo'", AppCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.btn_find_a_showroom, "field 'btnFindAShowroom' and method 'onClick'");
        target.btnFindAShowroom = Utils.castView(view, R.id.btn_find_a_showroom, "field 'btnFindAShowroom'", AppCompatTextView.class);
        viewBtnFindAShowroom = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingViewSC.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SCAccountDetailInfoFragment target = this.target;
        // A second unbind call fails here instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.txtTitle = null;
        target.layoutBack = null;
        target.imvAvatar = null;
        target.tvContactAvatar = null;
        target.tvAvatarDefault = null;
        target.layoutProfileAvatar = null;
        target.txtName = null;
        target.txtPhoneNumber = null;
        target.txtToChangeInfo = null;
        target.btnFindAShowroom = null;
        target.recyclerView = null;
        target.loadingView = null;

        // Each anonymous listener holds the final target reference, so removing them keeps the
        // fragment from staying reachable through its views.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnFindAShowroom.setOnClickListener(null);
        viewBtnFindAShowroom = null;
    }
}
