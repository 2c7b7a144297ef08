/*
 * Final utility class holding one static helper that takes a MediaPickerListener and a Uri.
 */
package app.listener;

import android.net.Uri;

public final class ListenerUtils {

    public static void bindUri(MediaPickerListener listener, Uri uri) {
    }
}
