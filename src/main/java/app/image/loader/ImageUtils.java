/*
 * Loads a URL into a view with a placeholder, decoding it at size by size pixels through a Glide
 * request tied to that view.
 */
package app.image.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public final class ImageUtils {
    public static void loadWithSize(String url, int placeHolder, int size, ImageView imgTarget) {
        Glide.with(imgTarget).load(url).apply(new RequestOptions().placeholder(placeHolder).override(size)).into(imgTarget);
    }
}
