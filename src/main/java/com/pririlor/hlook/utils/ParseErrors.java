/*
 * Maps a ParseException to a short toast: connection failures and timeouts share one message, an
 * invalid session token gets another, and anything else shows the exception's own message or a
 * generic fallback.
 */
package com.pririlor.hlook.utils;

import android.app.Activity;
import android.widget.Toast;

import com.parse.ParseException;

/**
 * Tells the user what went wrong with a Parse call.
 */
public class ParseErrors {

    /**
     * Does nothing once the activity is gone.
     */
    public static void showError(Activity activity, ParseException e) {
        // A null exception also means there is nothing to report.
        if (activity == null || e == null) {
            return;
        }
        String message;
        switch (e.getCode()) {
            case ParseException.CONNECTION_FAILED:
            case ParseException.TIMEOUT:
                message = "No connection to the server, please try again!";
                break;
            case ParseException.INVALID_SESSION_TOKEN:
                message = "Your session has expired, please sign in again!";
                break;
            default:
                message = e.getMessage() != null ? e.getMessage() : "Something went wrong, please try again!";
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
