/*
 * Shows one home section as a titled horizontal strip of items, with a 'more' button and, for some
 * section types, an ad. The constructor builds a BoxContentAdapter, gives it the holder's items
 * list through setItems, and wires the title and the more button. bindData stores the section and
 * position that those clicks read. It then sets the button text and ad by section type, and clears
 * and refills that same list before calling notifyDataSetChanged, without calling setItems again.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.ads.InterstitialCallback;
import core.common.base.listener.OnThrottledClickListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.helper.ads.AdsManager;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.model.TabHomeModel;
import com.jalrolix.mocha.module.home.adapter.BoxContentAdapter;
import com.vtm.adslib.template.TemplateView;

import java.util.ArrayList;

public class BoxContentHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @Nullable
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @Nullable
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Nullable
    @BindView(R.id.layout_ads)
    FrameLayout layout_ads;

    @Nullable
    @BindView(R.id.adContainer)
    TemplateView layout_ads_native;

    @Nullable
    @BindView(R.id.button_more)
    TextView btnMore;


    private BoxContentAdapter adapter;
    /**
     * Holds the section from the latest bind. It becomes null after a bind with any other item
     * type, and the title and more-button clicks do nothing while it is null.
     */
    private TabHomeModel item;

    /**
     * Handed to the adapter once in the constructor. bindData clears and refills this same list
     * object.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Holds the position from the latest bind, which the click listeners read. It is updated even
     * when the bound item is not a TabHomeModel.
     */
    private int position;

    /**
     * The adapter and click listeners are created once per holder, so rebinding only swaps the
     * data and stored fields.
     */
    public BoxContentHolder(View view, Activity activity, HomeEventListener listener) {
        super(view);

        adapter = new BoxContentAdapter(activity);
        adapter.setListener(listener);
        adapter.setItems(items);
        BaseRecyclerAdapter.setupHorizontalRecyclerView(activity, recyclerView, null, adapter, true);

        if (tvTitle != null) {
            // The title and the more button report the same click. Both read item and position at
            // tap time, so they follow whatever was bound last.
            tvTitle.setOnClickListener(new OnThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (item != null && listener != null) {
                        listener.onHomeItemClicked(item, position);
                    }
                }
            });
        }

        if (btnMore != null) {
            btnMore.setOnClickListener(new OnThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (item != null && listener != null) {
                        listener.onHomeItemClicked(item, position);
                    }
                }
            });
        }
    }

    @Override
    public void bindData(Object o, int position) {
        this.position = position;
        if (o instanceof TabHomeModel) {
            item = (TabHomeModel) o;
            // The section type picks the more-button text: 5 video, 6 music, 7 movie, 8 news, 9
            // comic, 10 tiin. Type 5 also shows an inline ad in layout_ads, and type 10 shows a
            // native ad in layout_ads_native. Any other type leaves the button text from the
            // earlier bind unchanged.
            switch (item.getType()) {
                case 5:
                    if (btnMore != null) btnMore.setText(R.string.discover_more_video);
                    // Both callback bodies are empty, so nothing in this holder reacts to the ad
                    // being shown or closed.
                    AdsManager.getInstance().showInlineAd(layout_ads, new InterstitialCallback() {
                        @Override
                        public void onAdShown() {

                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });
                    break;
                case 6:
                    if (btnMore != null) btnMore.setText(R.string.discover_more_music);
                    break;
                case 7:
                    if (btnMore != null) btnMore.setText(R.string.discover_more_movie);
                    break;
                case 9:
                    if (btnMore != null) btnMore.setText(R.string.discover_more_comic);
                    break;
                case 10:
                    if (btnMore != null) btnMore.setText(R.string.discover_more_tiin);
                    if (layout_ads_native != null) {
                        AdsManager.getInstance().showNativeAd(layout_ads_native);
                    }
                    break;
                case 8:
                    if (btnMore != null) btnMore.setText(R.string.discover_more_news);
                    break;
            }
            // The list is cleared and refilled in place. item.getList() must not be null, or
            // addAll throws.
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(item.getList());

            if (tvTitle != null) {
                tvTitle.setText(item.getTitle());
            }


            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // A non-section item only clears the stored section, which stops the clicks from
            // reporting. The title, list and ads from the earlier bind stay on screen.
            item = null;
        }
    }
}
