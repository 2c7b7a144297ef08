/*
 * Each static helper fires a one-off Glide bitmap request with a fixed set of options. There is
 * also a builder path: ImageLoaderBuilder collects settings, build copies them into an
 * ImageLoader, and buildTarget turns them into a GlideImageTarget whose request starts only in
 * load. LoaderHolder is created lazily and shares one RequestManager and one Random among loaders
 * made by the builder. When no valid placeholder is given, a random entry of PLACEHOLDERS is used
 * instead.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;

import java.io.File;
import java.util.Random;

public class ImageLoader {

    /**
     * There are eleven drawables. Entry 0 is the fallback that getPlaceholder returns for
     * out-of-range indexes.
     */
    public static final int[] PLACEHOLDERS = new int[]{R.drawable.error,
            R.drawable.error_2, R.drawable.error_3, R.drawable.error_4, R.drawable.error_5,
            R.drawable.error_6, R.drawable.error_7, R.drawable.error_8, R.drawable.error_9,
            R.drawable.error_10, R.drawable.error_11,};

    @Deprecated
    public static void loadGameIcon(String imgUrl, ImageView imgTarget) {
        // Uses only a placeholder: no transform and no crossfade.
        Glide.with(ApplicationController.getInstance()).asBitmap().load(imgUrl).apply(new RequestOptions().placeholder(R.drawable.bg_gameiq_default)).into(imgTarget);
    }

    @Deprecated
    public static void loadLegacy(String imgUrl, ImageView imgTarget) {
        // The URL goes in as the signature because buildTarget loads the signature as the
        // request's model. The placeholder stays 0, so a random one is picked.
        ImageLoaderBuilder builder = ImageLoader.newBuilder();
        builder.setSignature(imgUrl);
        builder.setCrossFade(true);
        builder.setTransforms(new CenterCrop());
        ImageLoader imageLoader = builder.build();
        imageLoader.load(imgTarget);
    }

    public static void loadWithFilters(String imgUrl, ImageView imgTarget) {
        // Centre crop runs first, then circle crop, in the order given.
        Glide.with(ApplicationController.getInstance()).asBitmap().load(imgUrl).apply(new RequestOptions().transform(new CenterCrop(), new CircleCrop())).into(imgTarget);
    }

    @Deprecated
    public static void loadPlain(String imgUrl, ImageView imgTarget) {
        // Same as loadLegacy except that no transform is set.
        ImageLoaderBuilder builder = ImageLoader.newBuilder();
        builder.setSignature(imgUrl);
        builder.setCrossFade(true);
        ImageLoader imageLoader = builder.build();
        imageLoader.load(imgTarget);
    }

    public static void loadThumbnail(String imgUrl, ImageView imgTarget) {
        // The crossfade lasts 500 ms.
        Glide.with(ApplicationController.getInstance()).asBitmap()
                .load(imgUrl).transition(BitmapTransitionOptions.withCrossFade(500))
                .apply(new RequestOptions().transform(new CenterCrop())).into(imgTarget);
    }

    public static void loadWithPlaceholder(String imgUrl, ImageView imgTarget) {
        // The fallback colour is shown when the model is null. The rounded-corner transform comes
        // from the application instance and runs after the centre crop.
        Glide.with(ApplicationController.getInstance()).asBitmap()
                .load(imgUrl).transition(BitmapTransitionOptions.withCrossFade(500))
                .apply(new RequestOptions().placeholder(R.color.df_placeholder).fallback(R.color.df_placeholder)
                        .transform(new CenterCrop(), ApplicationController.getInstance().getRoundedCorners())).into(imgTarget);
    }

    public static void loadFile(String imgUrl, ImageView imgTarget) {
        // This is the only static helper that returns silently when the application instance is
        // null.
        if (ApplicationController.getInstance() == null) return;
        // Without asBitmap, Glide picks the resource type itself. The string is wrapped in a File
        // path rather than treated as a URL.
        Glide.with(ApplicationController.getInstance()).load(new File(imgUrl)).into(imgTarget);
    }

    public static void loadWithTransforms(String imgUrl, ImageView imgTarget, Transformation<Bitmap>... transforms) {
        Glide.with(ApplicationController.getInstance()).asBitmap()
                .load(imgUrl).transition(BitmapTransitionOptions.withCrossFade(500))
                .apply(new RequestOptions().transform(transforms)).into(imgTarget);
    }

    public static class ImageLoaderBuilder {
        /**
         * Defaults mean "not set": null transforms are skipped, zero sizes give no override, and
         * an empty thumbnailUrl gives no thumbnail request.
         */
        private Transformation<Bitmap>[] transforms = null;
        private boolean crossFade = false;
        private int placeholderResId = 0;
        private int width = 0;
        private int height = 0;
        /**
         * buildTarget loads this string as the request's model.
         */
        private String signature = "";
        private String thumbnailUrl = "";

        public ImageLoaderBuilder setTransforms(Transformation<Bitmap>... transforms) {
            this.transforms = transforms;
            return this;
        }

        public ImageLoaderBuilder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public ImageLoaderBuilder setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public ImageLoaderBuilder setPlaceholder(int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }

        /**
         * An override is applied only when both values are non-zero.
         */
        public ImageLoaderBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ImageLoaderBuilder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }

    @Deprecated
    public static ImageLoaderBuilder newBuilder() {
        return new ImageLoaderBuilder();
    }

    /**
     * The instance is created on the first getInstance call, and its RequestManager is bound to
     * the application instance at that moment.
     */
    private static class LoaderHolder {
        private static LoaderHolder instance = null;
        private RequestManager requestManager;
        private Random random;

        LoaderHolder() {
            random = new Random();
            requestManager = Glide.with(ApplicationController.getInstance());
        }

        public static LoaderHolder getInstance() {
            if (instance == null)
                instance = new LoaderHolder();
            return instance;
        }
    }

    /**
     * nextInt(PLACEHOLDERS.length - 1) is nextInt(10), which gives indexes 0 to 9. The else branch
     * gives Math.min(10, 0), which is 0.
     */
    public int pickRandomPlaceholder() {
        Random random = LoaderHolder.getInstance().random;
        if (random != null)
            return getPlaceholder(random.nextInt(PLACEHOLDERS.length - 1));
        else return getPlaceholder(Math.min(PLACEHOLDERS.length - 1, 0));
    }

    private Transformation<Bitmap>[] transforms;
    private boolean crossFade;
    private int placeholderResId;
    private int width;
    private int height;
    private String signature;
    private String thumbnailUrl;

    /**
     * The transforms array is the same reference the builder holds, not a copy.
     */
    private ImageLoader(ImageLoaderBuilder builder) {
        this.transforms = builder.transforms;
        this.crossFade = builder.crossFade;
        this.placeholderResId = builder.placeholderResId;
        this.width = builder.width;
        this.height = builder.height;
        this.signature = builder.signature;
        this.thumbnailUrl = builder.thumbnailUrl;
    }

    // Builds the request and loads it into the given view.
    public void load(ImageView imgTarget) {
        // When buildTarget returns null because there is no RequestManager, nothing is loaded.
        ImageTarget target = buildTarget();
        if (target != null) target.load(imgTarget);
    }

    public ImageTarget buildTarget() {
        // Each options call returns the options object to keep, so every step reassigns options.
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        RequestManager requestManager = LoaderHolder.getInstance().requestManager;
        if (requestManager == null) return null;
        RequestBuilder<Bitmap> requestBuilder;
        if (crossFade) {
            requestBuilder = requestManager.asBitmap().transition(BitmapTransitionOptions.withCrossFade());
        } else {
            requestBuilder = requestManager.asBitmap();
        }

        options = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // For example, setSize(200, 0) leaves the decode size unchanged.
        if (height != 0 && width != 0)
            options = options.override(width, height);

        // isValidResource checks whether the ID resolves to a resource name. The choice is written
        // back to the field, so later buildTarget calls on this loader reuse the same placeholder
        // instead of picking a new random one.
        if (placeholderResId == 0 || !isValidResource(placeholderResId))
            placeholderResId = pickRandomPlaceholder();

        // This check stops 0 from being passed on as a placeholder.
        if (placeholderResId != 0) options = options.placeholder(placeholderResId);

        if (transforms != null)
            options = options.transform(transforms);

        // The thumbnail is a second request on the same manager, and its image is shown until the
        // main request finishes.
        if (!TextUtils.isEmpty(thumbnailUrl))
            requestBuilder = requestBuilder.thumbnail(requestManager.asBitmap().load(thumbnailUrl));

        // Options must be applied before load so that they take effect on this request.
        requestBuilder =
                requestBuilder.apply(options)
                        .load(signature);

        // The placeholder chosen above doubles as the target's error resource.
        return new GlideImageTarget(placeholderResId, requestBuilder);
    }

    /**
     * Returns false when the application instance is null or when the name lookup throws for an
     * unknown ID.
     */
    private boolean isValidResource(int placeholderResId) {
        if (ApplicationController.getInstance() == null) return false;
        try {
            ApplicationController.getInstance().getResources().getResourceName(placeholderResId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Deprecated
    public static ImageTarget createTarget(String imgUrl, String imgPath, int placeholderResId) {
        // When no path is given, the thumbnail request loads the same URL as the main request.
        if (TextUtils.isEmpty(imgPath)) imgPath = imgUrl;
        ImageLoaderBuilder builder = ImageLoader.newBuilder();
        builder.setSignature(imgUrl);
        builder.setCrossFade(true);
        builder.setPlaceholder(placeholderResId);
        builder.setThumbnailUrl(imgPath);
        builder.setTransforms(new CenterCrop());
        ImageLoader loader = builder.build();
        return loader.buildTarget();
    }

    public int getPlaceholder(int index) {
        // For example, an index of -1 or 11 returns PLACEHOLDERS[0], while 5 returns
        // PLACEHOLDERS[5].
        if (index < 0 || index > PLACEHOLDERS.length - 1) return ImageLoader.PLACEHOLDERS[0];
        return ImageLoader.PLACEHOLDERS[index];
    }
}
