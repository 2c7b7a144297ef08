/*
 * Binds a TabNewsFragment to its layout. The constructor resolves eleven views by id into the
 * fragment's fields and sets click listeners on three of them, which call the fragment's back,
 * config and search handlers. unbind clears those fields and listeners. Construction must come
 * before unbind, and unbind works only once.
 */
package com.jalrolix.mocha.module.netnews.MainNews.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class TabNewsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private TabNewsFragment target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners after the
   * fragment's own fields are nulled.
   */
  private View btnSearchView;

  private View btnConfigView;

  private View ivBackView;

  @UiThread
  public TabNewsFragment_ViewBinding(final TabNewsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.btnSwitch = Utils.findRequiredViewAsType(source, R.id.btnSwitch, "field 'btnSwitch'", Switch.class);
    View view;
    // Search, config and back each need a typed field and a listener, so each is fetched once as a
    // plain View and then cast; the lookup throws if the id is absent, and the cast throws if the
    // view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'btnSearch' and method 'onSearchClick'");
    target.btnSearch = Utils.castView(view, R.id.iv_search, "field 'btnSearch'", ImageView.class);
    btnSearchView = view;
    // The listener captures the final target parameter, not this.target, so it keeps calling the
    // fragment until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConfig, "field 'btnConfig' and method 'onConfigClick'");
    target.btnConfig = Utils.castView(view, R.id.btnConfig, "field 'btnConfig'", ImageView.class);
    btnConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfigClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.headerController = Utils.findRequiredViewAsType(source, R.id.headerController, "field 'headerController'", LinearLayout.class);
    target.llRecyclerCategory = Utils.findRequiredViewAsType(source, R.id.ll_recycler_category, "field 'llRecyclerCategory'", LinearLayout.class);
    target.ivMenuCategory = Utils.findRequiredViewAsType(source, R.id.ic_menu_category, "field 'ivMenuCategory'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvNewHome = Utils.findRequiredViewAsType(source, R.id.tv_new_home, "field 'tvNewHome'", TextView.class);
    target.tvNewHot = Utils.findRequiredViewAsType(source, R.id.tv_new_hot, "field 'tvNewHot'", TextView.class);
    // The stub itself is bound; once inflated it leaves the hierarchy, so this field keeps
    // pointing at the stub and not at the inflated content.
    target.vStub = Utils.findRequiredViewAsType(source, R.id.vStub, "field 'vStub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    TabNewsFragment target = this.target;
    // A null target means unbind already ran, so a second call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSwitch = null;
    target.btnSearch = null;
    target.btnConfig = null;
    target.ivBack = null;
    target.headerController = null;
    target.llRecyclerCategory = null;
    target.ivMenuCategory = null;
    target.recyclerView = null;
    target.tvNewHome = null;
    target.tvNewHot = null;
    target.vStub = null;

    // Listener removal uses this class's own view references, which are still set after the
    // fragment's fields were nulled above.
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    btnConfigView.setOnClickListener(null);
    btnConfigView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;

    // Base bindings are cleared last.
    super.unbind();
  }
}
