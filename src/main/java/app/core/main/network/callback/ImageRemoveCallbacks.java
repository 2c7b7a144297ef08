package app.core.main.network.callback;

/** Callbacks of the profile image viewer: the delete of an image, and its controls. */
public final class ImageRemoveCallbacks {
    private ImageRemoveCallbacks() {
    }

    /** The answer of an image delete request: the image is gone, or the request failed. */
    public interface FeedChangeListener {
        void onImageRemoved(String imageUrl);

        void onRequestError(String message);
    }

    /** Shows the viewer's controls (after a tap on the page). */
    public interface ItemActionListener {
        void showControls();
    }
}
