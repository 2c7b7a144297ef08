/*
 * Class with only a constructor, implementing SwipeAdapterCallback. Building one with a null
 * listener throws IllegalArgumentException, so no instance exists without a listener.
 */
package app.listener;

import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;

public class SwipeAdapterController implements SwipeAdapterCallback {

    public SwipeAdapterController(EmptyObjectCallback listener) {
        new HashSet<>();
        new HashSet<>();
        Attributes.Mode mode = Attributes.Mode.Single;
        if (listener == null) throw new IllegalArgumentException("SwipeAdapterInterface can not be null");
    }
}
