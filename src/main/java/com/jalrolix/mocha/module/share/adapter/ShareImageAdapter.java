/*
 * Shows FeedContent image entries as rows of ShareImageOnSocialHolder. Each non-null item reports
 * view type 1 and gets that holder. A null item reports -1 and gets a FallbackViewHolder, which
 * onBindViewHolder leaves unbound.
 */
package com.jalrolix.mocha.module.share.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.module.share.holder.ShareImageOnSocialHolder;

public class ShareImageAdapter extends
        BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, FeedContent.ImageContent> {

    public ShareImageAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof ShareImageOnSocialHolder) {
            holder.bindData(getItem(position), position);
        }
    }

    /**
     * The type depends only on whether the item is null; the image content is never inspected.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object != null) {
            return 1;
        }
        return -1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only code 1 gets the image holder. Its layout is inflated with attachToRoot false, so
        // the RecyclerView attaches the row itself.
        if (viewType == 1) {
            return new ShareImageOnSocialHolder(inflater
                    .inflate(R.layout.holder_share_image_on_social, parent, false), context);
        } else {
            return new FallbackViewHolder(inflater,parent);
        }
    }
}
