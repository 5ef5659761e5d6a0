/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): the map's UI switches. */
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Ignored here, unlike Play services.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
