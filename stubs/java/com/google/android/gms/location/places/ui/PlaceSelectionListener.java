/*
 * Stand-in for com.google.android.gms.location.places.ui.PlaceSelectionListener from Google Play
 * services (Places UI; the served library needs the Play services app and Google's servers).
 * onPlaceSelected is called by the place picker stand-ins when the user confirms a typed name;
 * onError is never called by the stand-ins.
 */
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
