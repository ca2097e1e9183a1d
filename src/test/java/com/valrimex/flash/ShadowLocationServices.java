package com.valrimex.flash;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the device's fused location provider (a Google Play services service, absent here): a fix in Pune. */
@Implements(LocationServices.class)
public class ShadowLocationServices {
    static final double LATITUDE = 18.5204, LONGITUDE = 73.8567;

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        Location fix = new Location("fused");
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(12f);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(ShadowLocationServices.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class},
                (client, method, args) -> Tasks.forResult(method.getName().equals("getLastLocation") ? fix : null));
    }
}
