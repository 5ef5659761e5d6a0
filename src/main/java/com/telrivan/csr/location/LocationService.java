/*
 * Keeps the most recent device location from Google Play services' fused location provider and
 * reports whether location is switched on. The constructor builds a GoogleApiClient that calls
 * back into this object. connectGpsClient starts the connection, and onConnected then stores the
 * last known location for getCurrentLocation to return. Callers must connect first and wait for
 * onConnected, because the stored location is null until then.
 */
package com.telrivan.csr.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private Context context;
    private GoogleApiClient googleApiClient;
    private Location lastKnownLocation;
    /**
     * Used only to ask which location providers are enabled; no location updates are requested
     * through it.
     */
    LocationManager locManager;

    public LocationService(Context activity)
    {
        context = activity;

        locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        /**
         *initilize the google api client for getting the current location
         */
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    public void connectGpsClient()
    {
        googleApiClient.connect();
    }

    /**
     * Returns the value captured by the last onConnected call, not a fresh fix. It is null before
     * the first connection and stays null if the fused provider had no location to give.
     */
    public Location getCurrentLocation()
    {
        return lastKnownLocation;
    }


    /**
     * True when at least one of the GPS or network providers is enabled, so a device with only
     * network location on still counts as enabled.
     */
    public boolean islocationServiceEnable()
    {
        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onConnected(Bundle bundle)
    {
            lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            Log.i("GPS", "onConnected " + lastKnownLocation);
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        // Only logs; the stored location keeps its last value after a suspension or failure.
        Log.i("GPS", "onConnectionSuspended ");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Log.i("GPS", "onConnectionFailed " + connectionResult.getErrorCode());

    }
}
