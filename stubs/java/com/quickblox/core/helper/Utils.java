/*
 * Stand-in for the QuickBlox SDK's helper Utils: the device id, taken from Settings.Secure
 * ANDROID_ID, so a test simulates another device by changing ANDROID_ID.
 */
package com.quickblox.core.helper;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class Utils {

    /** Used when the platform has no ANDROID_ID (as on a fresh emulator or Robolectric). */
    private static final String UNKNOWN_DEVICE = "unknown-device";

    public static String generateDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? UNKNOWN_DEVICE : androidId;
    }
}
