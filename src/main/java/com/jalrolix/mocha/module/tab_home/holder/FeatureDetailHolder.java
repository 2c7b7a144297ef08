/*
 * Shows one menu feature as a fixed-width cell with an image and a title, and reports taps to the
 * home listener. The constructor sets the cell width once, from TabHomeUtils.getQuarterWidth.
 * bindData fills the title and image from a MenuItem and attaches the click.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import core.common.base.listener.OnThrottledClickListener;
import app.common.core.home.menu.MenuItem;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.utils.FileOpener;
import com.jalrolix.mocha.module.home.utils.TabHomeUtils;

public class FeatureDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @BindView(R.id.iv_cover_01)
    ImageView ivCover01;
    @BindView(R.id.tv_title_01)
    TextView tvTitle01;
    @BindView(R.id.layout_line_01)
    View viewFeature01;
    /**
     * The click handler reads this at tap time and makes no call when it is null.
     */
    private HomeEventListener listener;

    public FeatureDetailHolder(View view, HomeEventListener listener) {
        super(view);
        // The width is set here rather than on each bind, so every item shown in this holder gets
        // the same width. requestLayout asks for a new layout pass that uses it.
        ViewGroup.LayoutParams lp1 = viewFeature01.getLayoutParams();
        lp1.width = TabHomeUtils.getQuarterWidth();
        viewFeature01.setLayoutParams(lp1);
        viewFeature01.requestLayout();

        this.listener = listener;
    }

    @Override
    public void bindData(Object o, int position) {
        // Values that are not a MenuItem leave the previous content shown.
        if (o instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) o;

            if (viewFeature01 != null) {
                viewFeature01.setVisibility(View.VISIBLE);
                // Each bind installs a new listener that captures this menuItem and position,
                // replacing the one from the earlier bind.
                viewFeature01.setOnClickListener(new OnThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (listener != null) {
                            listener.onItemClicked(menuItem, position);
                        }
                    }
                });
            }

            tvTitle01.setText(menuItem.getTitle());
            // Both the URL and the placeholder come from the item, so a reused cell gets the new
            // item's placeholder as well as its image.
            FileOpener.loadImage(ivCover01, menuItem.getImageUrl(), menuItem.getPlaceholder());

        }
    }
}
