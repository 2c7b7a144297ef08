/*
 * Connects MemberShipFragment's annotated fields to the views of an inflated layout and wires the
 * fragment's click handler, then clears both on unbind. The constructor looks up each id under
 * source and assigns the result to the fragment field. A missing view or one of the wrong type
 * fails with the descriptive string passed alongside it. The four clickable views are also kept in
 * this object's own fields so unbind can detach their listeners. Every click is forwarded to
 * target.onClick.
 */
package com.jalrolix.mocha.module.loyalty.ui.membership;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

public class MemberShipFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses a null value to detect a second call.
   */
  private MemberShipFragment target;

  /**
   * Held only so unbind can remove the listener set on this view.
   */
  private View infoView;

  private View listPointView;

  private View nextHistoryView;

  private View historyView;

  @UiThread
  public MemberShipFragment_ViewBinding(final MemberShipFragment target, View source) {
    this.target = target;

    View view;
    // The message names the field and method, and is used in the exception if the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.img_information_mem, "field 'imgInformation' and method 'onClick'");
    target.imgInformation = Utils.castView(view, R.id.img_information_mem, "field 'imgInformation'", ImageView.class);
    infoView = view;
    // A debouncing listener drops further clicks until the pending one is handled, so a rapid
    // double tap opens one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvNameMember = Utils.findRequiredViewAsType(source, R.id.tv_name_member, "field 'tvNameMember'", TextView.class);
    target.tvNumPoint = Utils.findRequiredViewAsType(source, R.id.tv_num_point, "field 'tvNumPoint'", TextView.class);
    target.imgAvatarMembership = Utils.findRequiredViewAsType(source, R.id.img_avatar_membership, "field 'imgAvatarMembership'", CircleImageView.class);
    target.tvIdMember = Utils.findRequiredViewAsType(source, R.id.tv_id_member, "field 'tvIdMember'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_next_to_list_point, "field 'tvNextToListPoint' and method 'onClick'");
    target.tvNextToListPoint = Utils.castView(view, R.id.tv_next_to_list_point, "field 'tvNextToListPoint'", TextView.class);
    listPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_next_to_history, "field 'rlNextToHistory' and method 'onClick'");
    target.rlNextToHistory = Utils.castView(view, R.id.rl_next_to_history, "field 'rlNextToHistory'", RelativeLayout.class);
    nextHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgBackHome = Utils.findRequiredViewAsType(source, R.id.img_back_home, "field 'imgBackHome'", ImageView.class);
    target.rcvHistoryMemberShip = Utils.findRequiredViewAsType(source, R.id.rcv_history_memberShip, "field 'rcvHistoryMemberShip'", RecyclerView.class);
    target.sbInformation = Utils.findRequiredViewAsType(source, R.id.seek_bar_information, "field 'sbInformation'", SeekBar.class);
    target.tvPointAndRank = Utils.findRequiredViewAsType(source, R.id.tv_points_and_rank, "field 'tvPointAndRank'", TextView.class);
    target.tvCardRankName = Utils.findRequiredViewAsType(source, R.id.tvCardRankName, "field 'tvCardRankName'", TextView.class);
    target.lnPersonal = Utils.findRequiredViewAsType(source, R.id.lnPersonal, "field 'lnPersonal'", LinearLayout.class);
    target.imgGift = Utils.findRequiredViewAsType(source, R.id.imgGift, "field 'imgGift'", ImageView.class);
    target.imgNameApp = Utils.findRequiredViewAsType(source, R.id.imgNameApp, "field 'imgNameApp'", ImageView.class);
    target.txtRedeemable = Utils.findRequiredViewAsType(source, R.id.txt_redeemable, "field 'txtRedeemable'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvHistory, "field 'tvHistory' and method 'onClick'");
    target.tvHistory = Utils.castView(view, R.id.tvHistory, "field 'tvHistory'", TextView.class);
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberShipFragment target = this.target;
    // unbind may run once per binding; a repeat call throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the state check above catches any later call.
    this.target = null;

    target.imgInformation = null;
    target.tvNameMember = null;
    target.tvNumPoint = null;
    target.imgAvatarMembership = null;
    target.tvIdMember = null;
    target.tvNextToListPoint = null;
    target.rlNextToHistory = null;
    target.imgBackHome = null;
    target.rcvHistoryMemberShip = null;
    target.sbInformation = null;
    target.tvPointAndRank = null;
    target.tvCardRankName = null;
    target.lnPersonal = null;
    target.imgGift = null;
    target.imgNameApp = null;
    target.txtRedeemable = null;
    target.tvHistory = null;

    // The anonymous listeners capture target, so removing them stops these views from keeping the
    // fragment reachable.
    infoView.setOnClickListener(null);
    infoView = null;
    listPointView.setOnClickListener(null);
    listPointView = null;
    nextHistoryView.setOnClickListener(null);
    nextHistoryView = null;
    historyView.setOnClickListener(null);
    historyView = null;
  }
}
