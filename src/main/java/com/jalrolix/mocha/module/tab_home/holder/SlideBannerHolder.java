/*
 * Shows a horizontal list of banners inside one row of a home or movie list. The public
 * constructor used decides whether the home listener or the movie listener is set. The private
 * constructor builds the inner list with a PagerSnapHelper, so a fling settles on a single banner.
 * bindData takes the banner list from a TabHomeModel or a MovieItem and hands it to BannerAdapter,
 * whose rows load each banner's image and send taps back through onBannerClick.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.model.Content;
import com.jalrolix.mocha.module.home.model.TabHomeModel;
import com.jalrolix.mocha.module.home.utils.FileOpener;
import com.jalrolix.mocha.module.movie.listener.CategoryDetailEventHandler;
import com.jalrolix.mocha.module.movie.model.MovieItem;
import app.movie.model.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of banners that snaps one banner at a time. On the home tab the banners are contents
 * and a tap opens the content; on the movie tab they are films and a tap plays the film.
 */
public class SlideBannerHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final RecyclerView recyclerView;
    private final BannerAdapter adapter;
    private HomeEventListener homeListener;
    private CategoryDetailEventHandler movieListener;

    public SlideBannerHolder(View view, Context context, HomeEventListener listener, boolean autoSlide) {
        this(view, context, autoSlide);
        this.homeListener = listener;
    }

    public SlideBannerHolder(View view, Context context, CategoryDetailEventHandler listener, boolean autoSlide) {
        this(view, context, autoSlide);
        this.movieListener = listener;
    }

    /**
     * Shared setup for both public constructors. The listener fields are assigned only after it
     * returns.
     */
    private SlideBannerHolder(View view, Context context, boolean autoSlide) {
        super(view);
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new BannerAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void bindData(Object item, int position) {
        // Any other item type, or a model whose list is null, gives an empty list, so a reused row
        // never shows the banners of the item bound before.
        List<?> banners = null;
        if (item instanceof TabHomeModel) {
            banners = ((TabHomeModel) item).getList();
        } else if (item instanceof MovieItem) {
            banners = ((MovieItem) item).getItems();
        }
        adapter.setBanners(banners == null ? new ArrayList<>() : banners);
        // A full refresh, since the new list may differ from the last one in both size and
        // content.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each constructor sets at most one listener, so a tap goes to one place or nowhere. The home
     * listener gets onObjectPosition; the movie listener gets onItemPlay.
     */
    private void onBannerClick(Object banner, int position) {
        if (homeListener != null) {
            homeListener.onObjectPosition(banner, position);
        } else if (movieListener != null) {
            movieListener.onItemPlay(banner, position);
        }
    }

    /**
     * Keeps a reference to the list it is given rather than a copy, so it shows the bound model's
     * own list.
     */
    private class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private List<?> banners = new ArrayList<>();

        BannerAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        void setBanners(List<?> banners) {
            this.banners = banners;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.holder_banner_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used; its
            // views are looked up in onBindViewHolder.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final Object banner = banners.get(position);
            ImageView imageView = holder.itemView.findViewById(R.id.iv_cover);
            // A Content supplies its display image and a Movie its image path. Any other banner
            // type passes null to FileOpener.loadImage along with R.drawable.ic_default.
            String image = null;
            if (banner instanceof Content) {
                image = ((Content) banner).getDisplayImage();
            } else if (banner instanceof Movie) {
                image = ((Movie) banner).getImagePath();
            }
            FileOpener.loadImage(imageView, image, R.drawable.ic_default);
            // Set on every bind so a recycled view reports the banner and position it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClick(banner, position);
                }
            });
        }
    }
}
