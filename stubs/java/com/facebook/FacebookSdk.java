/*
 * Stand-in for the Facebook SDK's FacebookSdk (the served facebook-core calls Facebook's servers
 * when it starts). It keeps the application context for the other stand-ins and the cache folder.
 */
package com.facebook;

import android.content.Context;

import java.io.File;

public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static File getCacheDir() {
        return applicationContext.getCacheDir();
    }
}
