package com.telrivan.csr;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoder, as the host provides it: Robolectric has no geocoding backend (a lookup
 * blocks until it times out), so this one answers at once from the places a test puts in.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Keyed by the exact name looked up; each value is {latitude, longitude}.
     */
    static final Map<String, double[]> PLACES = new HashMap<>();

    @Implementation
    protected static boolean isPresent() {
        // Reporting the geocoder as present lets the code under test use it.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        double[] place = PLACES.get(name);
        // An unknown name gives an empty list, never null. maxResults is ignored, since at most
        // one place exists per name.
        if (place != null) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(place[0]);
            address.setLongitude(place[1]);
            found.add(address);
        }
        return found;
    }

    /**
     * Cleared between tests so places set by one test do not leak into the next.
     */
    @Resetter
    public static void reset() {
        PLACES.clear();
    }
}
