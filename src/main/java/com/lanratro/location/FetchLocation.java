package com.lanratro.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lanratro.listener.LocationInterface;

/**
 * One phone fix for the screen that asks, handed to the LocationInterface its context implements.
 * The fix comes from the fused location of Play services where the phone has them, else from the
 * platform LocationManager through GetLocationUtils (the context must then be an Activity).
 */
public class FetchLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "FetchLocation";

    private final Context context;
    private boolean playServices = false;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;

    public FetchLocation(Context context) {
        this.context = context;
    }

    /**
     * True when a location source is there: Play services, or else the LocationManager this class
     * falls back on.
     */
    public boolean isPlayServiceAvailable() {
        try {
            playServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            playServices = false;
        }
        return playServices || context.getSystemService(Context.LOCATION_SERVICE) != null;
    }

    public void createLocationRequest() {
        locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1);
    }

    public void buildGoogleApiClient() {
        if (playServices) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    public void connectGoogleApiClient() {
        if (googleApiClient != null) {
            googleApiClient.connect();
        } else {
            fetchFromLocationManager();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } catch (SecurityException e) {
            MyBugfender.Log.e(TAG, e);
            googleApiClient.disconnect();
            fetchFromLocationManager();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        MyBugfender.Log.d(TAG, "Play services location failed: " + connectionResult);
        fetchFromLocationManager();
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        googleApiClient.disconnect();
        deliver(location.getLatitude(), location.getLongitude());
    }

    /**
     * The last known fix, read when the updates start, is the answer when there is one; else the
     * first update is, after which GetLocationUtils stops by itself.
     */
    private void fetchFromLocationManager() {
        final GetLocationUtils getLocationUtils = new GetLocationUtils((Activity) context, null, false, false, false);
        getLocationUtils.setLocationListenerUtils(new GetLocationUtils.LocationListenerUtils() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }
        });
        getLocationUtils.onCreate();
        if (getLocationUtils.isLocationAvailable()) {
            getLocationUtils.onDestroy();
            deliver(getLocationUtils.getLatitude(), getLocationUtils.getLongitude());
        }
    }

    private void deliver(double latitude, double longitude) {
        ((LocationInterface) context).LocationValue(latitude, longitude);
    }
}
