/*
 * Stand-in for the QuickBlox SDK's QBSettings: keeps the application's credentials and context.
 * Requests to the in-process server fail with 401 until init has been called.
 */
package com.quickblox.core;

import android.content.Context;
import android.text.TextUtils;

public class QBSettings {

    private static final QBSettings instance = new QBSettings();

    private Context context;
    private String applicationId;
    private String authorizationKey;
    private String authorizationSecret;

    public static QBSettings getInstance() {
        return instance;
    }

    public QBSettings init(Context context, String applicationId, String authorizationKey,
                           String authorizationSecret) {
        this.context = context.getApplicationContext();
        this.applicationId = applicationId;
        this.authorizationKey = authorizationKey;
        this.authorizationSecret = authorizationSecret;
        return this;
    }

    /** The application context given to init, or null before it. */
    public Context getContext() {
        return context;
    }

    /** True once init was given an application id, key and secret. */
    public boolean isInitialized() {
        return context != null && !TextUtils.isEmpty(applicationId)
                && !TextUtils.isEmpty(authorizationKey) && !TextUtils.isEmpty(authorizationSecret);
    }
}
