/*
 * Keeps five true/false flags in a private SharedPreferences file, each read as true until it is
 * set. Every getter/setter pair goes through isFirst and setFirst with its own key.
 */
package com.pririlor.hlook.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across launches, which of the five main pages have shown their tutorial.
 */
public class PrefManager2 {

    private static final String PREF_NAME = "hlook-tutorials";
    /**
     * Base key; the second to fifth flags append 2 to 5 to it.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    private final SharedPreferences pref;

    public PrefManager2(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private boolean isFirst(String key) {
        // An unwritten key reads as true, so a fresh install counts as first time everywhere.
        return pref.getBoolean(key, true);
    }

    private void setFirst(String key, boolean isFirstTime) {
        // apply writes to disk in the background, but later reads already see the new value.
        pref.edit().putBoolean(key, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunch() {
        return isFirst(IS_FIRST_TIME_LAUNCH);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        setFirst(IS_FIRST_TIME_LAUNCH, isFirstTime);
    }

    public boolean isFirstTimeLaunch2() {
        // The key is "IsFirstTimeLaunch2"; the int is appended as text.
        return isFirst(IS_FIRST_TIME_LAUNCH + 2);
    }

    public void setFirstTimeLaunch2(boolean isFirstTime) {
        setFirst(IS_FIRST_TIME_LAUNCH + 2, isFirstTime);
    }

    public boolean isFirstTimeLaunch3() {
        return isFirst(IS_FIRST_TIME_LAUNCH + 3);
    }

    public void setFirstTimeLaunch3(boolean isFirstTime) {
        setFirst(IS_FIRST_TIME_LAUNCH + 3, isFirstTime);
    }

    public boolean isFirstTimeLaunch4() {
        return isFirst(IS_FIRST_TIME_LAUNCH + 4);
    }

    public void setFirstTimeLaunch4(boolean isFirstTime) {
        setFirst(IS_FIRST_TIME_LAUNCH + 4, isFirstTime);
    }

    public boolean isFirstTimeLaunch5() {
        return isFirst(IS_FIRST_TIME_LAUNCH + 5);
    }

    public void setFirstTimeLaunch5(boolean isFirstTime) {
        setFirst(IS_FIRST_TIME_LAUNCH + 5, isFirstTime);
    }
}
