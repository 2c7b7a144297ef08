package app.listener;

/** Position-anchored object callback. */
public interface ObjectPositionListener {
    /**
     * A single method taking the item and its position, so it works as a lambda.
     */
    void onObjectPosition(Object item, int position);
}
