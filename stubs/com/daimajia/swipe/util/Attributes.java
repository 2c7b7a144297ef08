// Stand-in for AndroidSwipeLayout's Attributes (com.daimajia.swipe.util, not served by the
// registry): whether one row or several may be open at once.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
