/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): the map-ready callback. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
