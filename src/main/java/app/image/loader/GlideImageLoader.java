/*
 * Implements ImageLoaderContract on one Glide RequestManager, created in the constructor and
 * shared by both methods. loadInto starts its request at once, with a crossfade and rounded
 * corners. loadTarget only prepares a circle-cropped request with an error drawable and wraps it
 * in a GlideImageTarget. The caller then decides when to start it by calling load.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import c.g.b.menu.ListUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import com.jalrolix.mocha.app.ApplicationController;

@Deprecated
public class GlideImageLoader implements ImageLoaderContract {
    private ApplicationController context;
    private RequestManager requestManager;

    public GlideImageLoader(ApplicationController context) {
        this.context = context;
        this.requestManager = Glide.with(context);
    }

    @Override
    public void loadInto(String imgUrl, int placeholder, ImageView imgTarget) {
        RequestOptions options =
                new RequestOptions()
                        .placeholder(placeholder)
                        .centerCrop();
        // The corner radius is 30 dp as converted by ListUtils.dpToPx, with a margin of zero.
        options = options.transform(new RoundedCornersTransformation(ListUtils.dpToPx(30.0F), 0));
        // RESOURCE keeps the decoded and transformed result in the disk cache rather than the
        // source data.
        options = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        requestManager.asBitmap().transition(BitmapTransitionOptions.withCrossFade())
                .apply(options)
                .load(imgUrl)
                .into(imgTarget);
    }

    @Override
    public ImageTarget loadTarget(String url, int placeHolderRes, int errorRes) {
        RequestOptions options = new RequestOptions().placeholder(placeHolderRes).centerCrop()
                .transform(new CircleCropTransformation(context)).error(errorRes);
        options = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // No request starts here; the builder runs only when GlideImageTarget.load passes it a
        // view.
        RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap().apply(options).load(url);
        return new GlideImageTarget(requestBuilder);
    }
}
