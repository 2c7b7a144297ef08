/*
 * One about page, a web view that loads the link given to newInstance.
 */
package com.jalrolix.mocha.module.loyalty.ui.about;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.BindView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.loyalty.base.BaseFragment2;

public class AboutTabFragment extends BaseFragment2 {

  @BindView(R.id.wv_about)
  WebView wvAbout;

  /**
   * A null link leaves the fragment without arguments, so initViews finds no URL and leaves the
   * web view blank.
   */
  public static AboutTabFragment newInstance(String link) {
    AboutTabFragment fragment = new AboutTabFragment();

    if (link != null) {
      Bundle bundle = new Bundle();
      bundle.putString("PARAM_URL_KEY", link);
      fragment.setArguments(bundle);
    }
    return fragment;
  }

  @Override
  public void initViews() {
    // arguments are only set when a link was given
    Bundle arguments = getArguments();
    String url = arguments != null ? arguments.getString("PARAM_URL_KEY") : null;
    if (url != null) {
      // Trimming removes surrounding whitespace from the link before it is loaded.
      wvAbout.loadUrl(url.trim());
    }

  }

  @Override
  public void initData() {

  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_about_item;
  }
}
