/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): the fused location provider, answered from Android's own LocationManager. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
