/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): makes marker images. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
