/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): a marker image, by its drawable resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
