/*
 * Stand-in for the Facebook SDK's GraphRequest. It answers "me" (id, name, picture) and
 * "/me/photos" from the stand-in account (SignInAccount), on the main looper, as the real request
 * answers asynchronously. Nothing reaches Facebook.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;

    /**
     * Token, parameters and method are ignored in this stub; the SDK sends them with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Ignored in this stub, unlike the SDK, which sends these parameters.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        // Built at once on the calling thread; only the callback is posted.
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        JSONObject account = SignInAccount.get();
        if (account == null) {
            return null;
        }
        try {
            if (graphPath.endsWith("photos")) {
                JSONArray data = new JSONArray();
                JSONArray photos = account.optJSONArray("photos");
                for (int i = 0; photos != null && i < photos.length(); i++) {
                    data.put(new JSONObject().put("id", String.valueOf(i))
                            .put("images", new JSONArray().put(new JSONObject().put("source", photos.getString(i)))));
                }
                return new JSONObject().put("data", data);
            }
            return new JSONObject()
                    .put("id", account.getString("id"))
                    .put("name", account.optString("name"))
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", account.optString("picture"))));
        } catch (JSONException e) {
            return null;
        }
    }
}
