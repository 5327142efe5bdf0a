package com.pririlor.hlook.videoCalls.utils;

import android.widget.Toast;

import com.pririlor.hlook.CoreApp;

/**
 * Toasts shown through the application context, for code without an activity. Call on the main
 * thread.
 */
public class Toaster {

    public static void longToast(int textId) {
        Toast.makeText(CoreApp.getInstance(), textId, Toast.LENGTH_LONG).show();
    }

    public static void longToast(String text) {
        Toast.makeText(CoreApp.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    public static void shortToast(int textId) {
        Toast.makeText(CoreApp.getInstance(), textId, Toast.LENGTH_SHORT).show();
    }
}
