/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient from Google Play
 * services (the served client needs the Play services app). getLastLocation() answers from the
 * platform LocationManager of the application context: the last known location of the first of
 * the providers "gps", "network", "fused", "passive" that has one, or null if none has one. The
 * location is read when getLastLocation() is called; the Task delivers it on the main looper
 * (posted, so a listener runs only once the main looper runs). A SecurityException (permission not
 * granted) or IllegalArgumentException (unknown provider) from the platform counts as "no
 * location" for that provider.
 *
 * Under Robolectric a test sets the answer with
 *   shadowOf((LocationManager) RuntimeEnvironment.getApplication()
 *       .getSystemService(Context.LOCATION_SERVICE))
 *       .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            "fused", // LocationManager.FUSED_PROVIDER (API 31)
            LocationManager.PASSIVE_PROVIDER,
    };

    private final Context context;

    FusedLocationProviderClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        source.setResult(readLastKnownLocation());
        return source.getTask();
    }

    private Location readLastKnownLocation() {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for, or no such, provider: try the next one.
            }
        }
        return null;
    }
}
