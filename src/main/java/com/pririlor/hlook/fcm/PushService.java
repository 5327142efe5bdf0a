package com.pririlor.hlook.fcm;

import android.util.Log;

import com.pririlor.hlook.App;
import com.pririlor.hlook.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a push to one device by posting it to the push address of the app's settings.
 */
public class PushService {

    /**
     * Runs on its own thread; a failure is only logged.
     */
    public static void sendPush(final String regId, final String device, final String json) {
        final String pushUrl = App.getInstance().getString(R.string.push_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("to", regId);
                    body.put("device", device);
                    body.put("data", new JSONObject(json));
                    HttpURLConnection connection = (HttpURLConnection) new URL(pushUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    Log.d("push", "sent: " + connection.getResponseCode());
                    connection.disconnect();
                } catch (JSONException | java.io.IOException e) {
                    Log.d("push", "not sent: " + e);
                }
            }
        }).start();
    }
}
