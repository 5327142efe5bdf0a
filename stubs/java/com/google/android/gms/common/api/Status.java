/*
 * Stand-in for com.google.android.gms.common.api.Status from Google Play services (the served
 * library needs the Play services app and Google's servers). The app only receives it in
 * PlaceSelectionListener.onError, which the Places stand-in never calls; this minimal class just
 * carries a status code.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
