package com.pririlor.hlook;

import com.facebook.FacebookSdk;
import com.parse.Parse;
import com.pririlor.hlook.videoCalls.util.QBResRequestExecutor;

/**
 * The application: connects Parse to the server named in the app's settings.
 */
public class App extends CoreApp {

    private static App instance;
    private QBResRequestExecutor qbResRequestExecutor;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public synchronized QBResRequestExecutor getQbResRequestExecutor() {
        if (qbResRequestExecutor == null) {
            qbResRequestExecutor = new QBResRequestExecutor();
        }
        return qbResRequestExecutor;
    }
}
