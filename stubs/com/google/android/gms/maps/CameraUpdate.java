// Stand-in for Google Maps: a camera move (kept, not drawn: no map is shown here).
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
