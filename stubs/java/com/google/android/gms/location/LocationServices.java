/*
 * Stand-in for com.google.android.gms.location.LocationServices from Google Play services (the
 * served fused location client needs the Play services app). Hands out the stand-in
 * FusedLocationProviderClient, which answers from the platform LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
