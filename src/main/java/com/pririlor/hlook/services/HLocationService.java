/*
 * Refreshes the signed-in user's location every five minutes while the service runs, from the
 * fused provider's last known fix. The Runnable posts itself again after each update.
 * onStartCommand restarts that loop, and onDestroy ends it.
 */
package com.pririlor.hlook.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.pririlor.hlook.entities.UserData;

/**
 * Runs while I am visible: keeps my stored location (the ParseUser's "location" and
 * UserData.location) fresh, once on start and then every few minutes.
 */
public class HLocationService extends Service {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long INTERVAL = 5 * 60 * 1000;
    private final Handler handler = new Handler();
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            updateLocation();
            // Posting itself again keeps the updates going until the callbacks are removed.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending run first keeps repeated start commands from running several loops
        // at once.
        handler.removeCallbacks(update);
        handler.post(update);
        // Asks the system to recreate the service if it is killed, so updates resume.
        return START_STICKY;
    }

    private void updateLocation() {
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        ParseUser user = ParseUser.getCurrentUser();
                        // Nothing is stored when no fix is known yet or nobody is signed in.
                        if (location != null && user != null) {
                            UserData.location = location;
                            user.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
                            // Saved without waiting; a failed save is not reported, and the next
                            // run tries again.
                            user.saveInBackground();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Without this the loop would keep posting after the service ends.
        handler.removeCallbacks(update);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
