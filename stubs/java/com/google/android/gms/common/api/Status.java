/*
 * Stand-in for com.google.android.gms.common.api.Status from Google Play services (the served
 * library needs the Play services app and Google's servers). The app only receives it in
 * PlaceSelectionListener.onError, which the Places stand-in never calls.
 */
package com.google.android.gms.common.api;

public final class Status {
}
