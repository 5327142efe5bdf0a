/*
 * Keeps the video calls' data in a private preferences file: this device's QuickBlox user, spread
 * over five keys, and loose values stored by their type. getInstance makes a new helper whenever
 * the CoreApp instance changes, so each application object reads its own preferences. saveQbUser
 * writes the user's fields and getQbUser rebuilds a QBUser from them, reading the tags back by
 * splitting the stored string on commas. hasQbUser decides whether a user is stored, and getQbUser
 * checks it first.
 */
package com.pririlor.hlook.videoCalls.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pririlor.hlook.CoreApp;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;

import java.util.Arrays;

/**
 * The video calls' own preferences: the QuickBlox user of this device and a few plain values.
 */
public class SharedPrefsHelper {

    /**
     * The name of the preferences file that this helper reads and writes.
     */
    private static final String PREFS_NAME = "hlook_video_calls";

    private static final String QB_USER_ID = "qb_user_id";
    private static final String QB_USER_LOGIN = "qb_user_login";
    private static final String QB_USER_PASSWORD = "qb_user_password";
    private static final String QB_USER_FULL_NAME = "qb_user_full_name";
    private static final String QB_USER_TAGS = "qb_user_tags";

    private static SharedPrefsHelper instance;

    private final CoreApp app;
    private final SharedPreferences sharedPreferences;

    private SharedPrefsHelper(CoreApp app) {
        this.app = app;
        sharedPreferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One per application object (a test host may create several in one process). */
    public static synchronized SharedPrefsHelper getInstance() {
        // The comparison is by identity, so a new CoreApp object gets a new helper over its own
        // preferences.
        if (instance == null || instance.app != CoreApp.getInstance()) {
            instance = new SharedPrefsHelper(CoreApp.getInstance());
        }
        return instance;
    }

    /** Stores a Boolean, String, Integer, Long or Float; anything else is stored as its text. */
    public void save(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value fails every instanceof test and reaches the remove branch. A String falls
        // through to putString by way of toString, which gives the same text.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory map at once, so a get right after save sees the value even
        // before the disk write ends.
        editor.apply();
    }

    /** The stored value as saved, or null. */
    public Object get(String key) {
        // getAll keeps each value's stored type, so an Integer that was saved comes back as an
        // Integer and not as text.
        return sharedPreferences.getAll().get(key);
    }

    public void saveQbUser(QBUser qbUser) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(QB_USER_ID, qbUser.getId());
        editor.putString(QB_USER_LOGIN, qbUser.getLogin());
        editor.putString(QB_USER_PASSWORD, qbUser.getPassword());
        editor.putString(QB_USER_FULL_NAME, qbUser.getFullName());
        // With no tags, putString gets null, which clears the key, so getQbUser then leaves the
        // tags unset.
        editor.putString(QB_USER_TAGS, qbUser.getTags() == null ? null : qbUser.getTags().getItemsAsString());
        editor.apply();
    }

    public void removeQbUser() {
        sharedPreferences.edit()
                .remove(QB_USER_ID)
                .remove(QB_USER_LOGIN)
                .remove(QB_USER_PASSWORD)
                .remove(QB_USER_FULL_NAME)
                .remove(QB_USER_TAGS)
                .apply();
    }

    public boolean hasQbUser() {
        // Only the id and the login are required; the password and the full name may be missing
        // and are then read as null.
        return sharedPreferences.contains(QB_USER_ID) && sharedPreferences.contains(QB_USER_LOGIN);
    }

    /** The stored user, or null if there is none. */
    public QBUser getQbUser() {
        if (!hasQbUser()) {
            return null;
        }
        QBUser user = new QBUser();
        // The default 0 is never used, because hasQbUser has already confirmed that the id key
        // exists.
        user.setId(sharedPreferences.getInt(QB_USER_ID, 0));
        user.setLogin(sharedPreferences.getString(QB_USER_LOGIN, null));
        user.setPassword(sharedPreferences.getString(QB_USER_PASSWORD, null));
        user.setFullName(sharedPreferences.getString(QB_USER_FULL_NAME, null));
        String tags = sharedPreferences.getString(QB_USER_TAGS, null);
        // A missing or empty tag string leaves the tags unset; "room1,room2" would give two tags.
        if (!TextUtils.isEmpty(tags)) {
            user.setTags(new StringifyArrayList<>(Arrays.asList(tags.split(","))));
        }
        return user;
    }
}
