/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): a camera move: a target and zoom, or bounds with padding. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
