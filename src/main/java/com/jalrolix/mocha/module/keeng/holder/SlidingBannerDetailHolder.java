/*
 * Inflates its own slide layout. Each bindItem fills it from the item at that position of the
 * adapter's shared list, and sets the tap that hands that item to
 * ItemClickListener.onAllModelClick.
 */
package com.jalrolix.mocha.module.keeng.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.ui.tabvideo.BaseListAdapter;

import java.util.ArrayList;

/**
 * One slide of the music home banner: the item's wide cover and name. A tap opens the item.
 */
public class SlidingBannerDetailHolder extends BaseListAdapter.BaseViewHolder {
    private final ItemClickListener listener;
    private final ImageView imageView;
    private final TextView titleView;

    public SlidingBannerDetailHolder(ItemClickListener listener, Context context, ViewGroup parent) {
        // Inflating with the parent but with attachToRoot false takes the layout params from the
        // parent, while leaving the adding of the view to the RecyclerView.
        super(LayoutInflater.from(context).inflate(R.layout.holder_sliding_banner, parent, false));
        this.listener = listener;
        imageView = itemView.findViewById(R.id.image);
        titleView = itemView.findViewById(R.id.title);
    }

    @Override
    public void bindItem(ArrayList<Object> items, int position) {
        Object item = items.get(position);
        // An item that is not an AllModel is left unbound, so the slide keeps the text, image and
        // click from its previous binding.
        if (!(item instanceof AllModel)) return;
        final AllModel model = (AllModel) item;
        titleView.setText(model.getName());
        ImageBusiness.loadImage16x9(model.getImage(), imageView);
        // The listener is set again on each bind so that it captures this model; a recycled slide
        // therefore opens its latest item.
        itemView.setOnClickListener(v -> {
            if (listener != null) listener.onAllModelClick(model);
        });
    }
}
