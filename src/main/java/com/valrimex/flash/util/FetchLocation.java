/*
 * Keeps one shared, lazily created holder of the device's latest latitude, longitude and accuracy
 * from the fused location provider. initialize must run first: it creates the client and asks for
 * the last known fix, and if that task fails or returns no location it falls back to continuous
 * high-accuracy updates delivered to this object's onLocationResult. Both paths overwrite the same
 * three fields that the getters read, so readers see 0 until a fix arrives. onDisconnect stops the
 * updates.
 */
package com.valrimex.flash.util;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.valrimex.flash.FlashApplication;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class FetchLocation extends LocationCallback {

    @SuppressLint("StaticFieldLeak")
    private static FetchLocation instance;
    /**
     * All three start at 0 and stay 0 until the first fix, so a caller reading them early gets 0
     * for latitude, longitude and accuracy alike.
     */
    private double lat = 0, lng = 0, accuracy = 0;
    private FusedLocationProviderClient mFusedLocationClient;

    private FetchLocation() {
    }

    public static FetchLocation getInstance() {
        if (instance == null) {
            instance = new FetchLocation();
        }
        return instance;
    }

    public void initialize() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(FlashApplication.Companion.getApplicationContex());
        getLastLocation();
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // The Tasks listener runs on the main thread, so the fallback below registers its updates
        // on the main looper.
        mFusedLocationClient.getLastLocation().addOnCompleteListener(task -> {
            Location location = task.isSuccessful() ? task.getResult() : null;
            if (location == null) {
                requestNewLocationData();
            } else {
                lat = location.getLatitude();
                lng = location.getLongitude();
                accuracy = location.getAccuracy();
                Log.e("LocationChanged 2", lat + " " + lng + " " + accuracy);
            }

        });
    }

    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Zero intervals ask for fixes as often as the provider can deliver them; updates keep
        // coming until onDisconnect removes them.
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        // The field is replaced here, and onDisconnect removes updates through whichever client
        // the field holds last, which is this one.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(FlashApplication.Companion.getApplicationContex());
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, this, Looper.myLooper());
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        Location location = locationResult.getLastLocation();
        lat = location.getLatitude();
        lng = location.getLongitude();
        accuracy = location.getAccuracy();
        Log.e("LocationChanged", lat + " " + lng + " " + accuracy);
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    public double getAccuracyValue() {
        return accuracy;
    }

    public void onDisconnect() {
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(this);
    }
}
