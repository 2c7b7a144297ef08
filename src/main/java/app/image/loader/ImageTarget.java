/*
 * A prepared image request that load starts, reporting success and an error drawable.
 */
package app.image.loader;

import android.widget.ImageView;

public interface ImageTarget {
    void load(ImageView imgTarget);
    boolean isLoaded();
    int getErrorResource();
}
