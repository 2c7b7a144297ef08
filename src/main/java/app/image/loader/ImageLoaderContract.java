/*
 * Two loading entry points: load straight into a view, or return a deferred ImageTarget.
 */
package app.image.loader;

import android.widget.ImageView;

@Deprecated
public interface ImageLoaderContract {
    void loadInto(String imgUrl, int placeholder, ImageView imgTarget);
    ImageTarget loadTarget(String imgUrl, int placeholder, int errorRes);
}
