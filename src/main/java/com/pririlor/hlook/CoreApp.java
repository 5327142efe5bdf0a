package com.pririlor.hlook;

import android.app.Application;
import android.util.Log;

import com.pririlor.hlook.videoCalls.utils.configs.ConfigParser;
import com.quickblox.core.QBSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The application base: keeps the instance for code without a context and sets QuickBlox up with
 * the settings in assets/qb_config.json.
 */
public class CoreApp extends Application {

    private static final String TAG = CoreApp.class.getSimpleName();
    private static final String QB_CONFIG_FILE = "qb_config.json";

    private static CoreApp instance;

    public static synchronized CoreApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initQbSettings();
    }

    /**
     * Without the file or one of its keys QuickBlox stays uninitialised, and its requests fail
     * (video calls then show the sign-up error) while the rest of the app works.
     */
    private void initQbSettings() {
        try {
            ConfigParser configParser = new ConfigParser();
            JSONObject config = configParser.getConfigsAsJson(QB_CONFIG_FILE);
            QBSettings.getInstance().init(getApplicationContext(),
                    configParser.getConfigByName(config, "app_id"),
                    configParser.getConfigByName(config, "auth_key"),
                    configParser.getConfigByName(config, "auth_secret"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "QuickBlox settings not read from " + QB_CONFIG_FILE, e);
        }
    }
}
