/*
 * Loads a named config by passing it, with the application context taken from CoreApp once at
 * construction, to AssetsUtils.getJsonAsString, parses the returned text into a JSONObject and
 * reads single string entries from it.
 */
package com.pririlor.hlook.videoCalls.utils.configs;

import android.content.Context;

import com.pririlor.hlook.CoreApp;
import com.pririlor.hlook.videoCalls.utils.AssetsUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    private Context context;

    public ConfigParser() {
        context = CoreApp.getInstance().getApplicationContext();
    }

    public String getConfigsAsJsonString(String configFile) throws IOException {
        return AssetsUtils.getJsonAsString(configFile, context);
    }

    public JSONObject getConfigsAsJson(String configFile) throws IOException, JSONException {
        return new JSONObject(getConfigsAsJsonString(configFile));
    }

    /**
     * org.json's getString throws JSONException when the key is absent and turns a non-string
     * value into its string form.
     */
    public String getConfigByName(JSONObject jsonConfig, String name) throws JSONException {
        return jsonConfig.getString(name);
    }

}
