package com.pririlor.hlook.videoCalls.utils;

import android.content.Context;

import com.pririlor.hlook.videoCalls.db.QbUsersDbManager;

/**
 * Forgets this device's QuickBlox data.
 */
public class UsersUtils {

    /** Drops the stored QuickBlox user and the stored list of users. */
    public static void removeUserData(Context context) {
        SharedPrefsHelper.getInstance().removeQbUser();
        QbUsersDbManager.getInstance(context).clearDB();
    }
}
