/*
 * Stand-in for com.google.android.gms.location.places.Place from Google Play services (Places
 * API; the served library needs the Play services app and Google's servers). In this stand-in a
 * place is only the name the user typed into the place picker, so the only member is getName().
 */
package com.google.android.gms.location.places;

public interface Place {
    /** The place's display name: here, exactly the (trimmed) text the user entered. */
    CharSequence getName();
}
