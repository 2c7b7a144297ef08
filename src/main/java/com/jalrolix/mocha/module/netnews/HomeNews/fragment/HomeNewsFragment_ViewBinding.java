/*
 * Connects a HomeNewsFragment to its inflated layout. The constructor looks up five views by id,
 * stores them in the fragment's fields, and wires two views to the fragment's click handlers.
 * unbind reverses all of it. The constructor runs once per inflated view, and unbind may follow
 * only once, since a second call throws.
 */
package com.jalrolix.mocha.module.netnews.HomeNews.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class HomeNewsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Held only so unbind can reach the fragment; it is set to null on unbind and also marks that
   * the bindings were cleared.
   */
  private HomeNewsFragment target;

  /**
   * Kept so unbind can detach the click listener set on this view.
   */
  private View tvLoadFailView;

  /**
   * The refresh icon is bound for its click only, so the fragment gets no field for it and this
   * reference is the only way to clear its listener.
   */
  private View imvRefreshView;

  @UiThread
  public HomeNewsFragment_ViewBinding(final HomeNewsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingFail = Utils.findRequiredView(source, R.id.loadingFail, "field 'loadingFail'");
    View view;
    // The same view is both a field and a click source, so it is fetched once and then cast; a
    // missing id, or a view that is not a TextView, throws here.
    view = Utils.findRequiredView(source, R.id.tvLoadFail, "field 'tvLoadFail' and method 'loadFailClick'");
    target.tvLoadFail = Utils.castView(view, R.id.tvLoadFail, "field 'tvLoadFail'", TextView.class);
    tvLoadFailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadFailClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvNewsCount = Utils.findRequiredViewAsType(source, R.id.tvNewsCount, "field 'tvNewsCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imvRefresh, "method 'loadFailIconClick'");
    imvRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadFailIconClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeNewsFragment target = this.target;
    // A null target means unbind already ran, so a second call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.loadingFail = null;
    target.tvLoadFail = null;
    target.recyclerView = null;
    target.tvNewsCount = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so these views no
    // longer keep it reachable.
    tvLoadFailView.setOnClickListener(null);
    tvLoadFailView = null;
    imvRefreshView.setOnClickListener(null);
    imvRefreshView = null;

    // Base bindings are cleared last, after this class's own.
    super.unbind();
  }
}
