/*
 * Connects the list-gift fragment to its layout. The constructor looks up each required view by
 * id, stores it in the fragment's fields, and routes clicks on the back, information, member and
 * choose-gifts views to the fragment's single onClick. The four click views are kept here so that
 * unbind can remove their listeners and drop every reference, after which the binding cannot be
 * used again.
 */
package com.jalrolix.mocha.module.loyalty.ui.listGifts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class ListGiftFragment_ViewBinding implements Unbinder {
  private ListGiftFragment target;

  /**
   * Kept only so that unbind can clear the listener; the same holds for the three view fields
   * below.
   */
  private View backView;

  private View informationView;

  private View chooseGiftsView;

  private View memberView;

  @UiThread
  public ListGiftFragment_ViewBinding(final ListGiftFragment target, View source) {
    this.target = target;

    View view;
    target.rcvListGift = Utils.findRequiredViewAsType(source, R.id.rcv_list_gift, "field 'rcvListGift'", RecyclerView.class);
    target.tvTitleScreen = Utils.findRequiredViewAsType(source, R.id.tv_title_screen, "field 'tvTitleScreen'", TextView.class);
    // tv_choose_gifts is both a bound field and a click target, so it is looked up once as a plain
    // view and then cast.
    view = Utils.findRequiredView(source, R.id.tv_choose_gifts, "field 'tvInputChooseGifts' and method 'onClick'");
    target.tvInputChooseGifts = Utils.castView(view, R.id.tv_choose_gifts, "field 'tvInputChooseGifts'", TextView.class);
    chooseGiftsView = view;
    // DebouncingOnClickListener hands the click to doClick, which forwards the view so that
    // onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvNameMemberInList = Utils.findRequiredViewAsType(source, R.id.tv_name_member_in_list, "field 'tvNameMemberInList'", TextView.class);
    target.txtPoint = Utils.findRequiredViewAsType(source, R.id.txt_point, "field 'txtPoint'", TextView.class);
    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_information, "method 'onClick'");
    informationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_member, "method 'onClick'");
    memberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ListGiftFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so that the fragment holds no views after unbinding.
    target.rcvListGift = null;
    target.tvTitleScreen = null;
    target.tvInputChooseGifts = null;
    target.tvNameMemberInList = null;
    target.txtPoint = null;
    target.avatarImage = null;

    chooseGiftsView.setOnClickListener(null);
    chooseGiftsView = null;
    backView.setOnClickListener(null);
    backView = null;
    informationView.setOnClickListener(null);
    informationView = null;
    memberView.setOnClickListener(null);
    memberView = null;
  }
}
