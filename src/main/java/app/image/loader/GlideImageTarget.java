/*
 * Holds a prepared Glide bitmap request with itself attached as its listener, and starts it only
 * when load is given a view. A successful result sets the loaded flag that isLoaded reports. The
 * error drawable is only stored and returned by getErrorResource; it is not applied to the
 * request.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.natcom.superapp.R;

public class GlideImageTarget implements ImageTarget, RequestListener<Bitmap> {

    private final RequestBuilder<Bitmap> requestBuilder;
    private final int errorDrawable;
    private boolean loaded = false;

    /**
     * Without an explicit error drawable, R.drawable.error is used.
     */
    GlideImageTarget(@NonNull RequestBuilder<Bitmap> requestBuilder) {
        this.errorDrawable = R.drawable.error;
        // Attaching this object as the listener is what lets onResourceReady set loaded.
        this.requestBuilder = requestBuilder.listener(this);
    }

    GlideImageTarget(int errorDrawable, @NonNull RequestBuilder<Bitmap> requestBuilder) {
        this.errorDrawable = errorDrawable;
        this.requestBuilder = requestBuilder.listener(this);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide go on and put the bitmap into the target itself. Once set,
        // loaded is never reset.
        loaded = true;
        return false;
    }

    @Override
    public int getErrorResource() {
        return errorDrawable;
    }

    @Override
    public void load(ImageView imgTarget) {
        // Each call starts a new request into the given view with the same builder.
        if (requestBuilder != null)
            requestBuilder.into(imgTarget);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide's normal error path.
        return false;
    }
}
