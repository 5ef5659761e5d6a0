/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): the last known location is the newest fix any of the device's providers holds, or null. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    /**
     * Without location permission this gives null; Play services throws SecurityException.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }
}
