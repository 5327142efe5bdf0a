package com.pririlor.hlook.entities;

import android.location.Location;

/**
 * State shared across screens for the running app.
 */
public class UserData {

    /**
     * SplashFragment waits on the splash only while this is true.
     */
    public static boolean showSplash = true;
    /**
     * One-shot starting pages for TabsFragment, TabsFragment2 and TabsFragment3; each is reset to
     * 0 once used.
     */
    public static int tabNum = 0;
    public static int secondTabNum = 0;
    public static int thirdTabNum = 0;
    public static String myCountry = "";
    /**
     * My last known location, kept fresh by HLocationService.
     */
    public static Location location;
    public static String feetOrMeter = "meter";
    public static boolean superUser = false;

    public static void setSuperUser(boolean superUser) {
        UserData.superUser = superUser;
    }
}
