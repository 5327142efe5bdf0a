package com.pririlor.hlook;

import com.facebook.FacebookSdk;
import com.parse.Parse;
import com.pririlor.hlook.videoCalls.util.QBResRequestExecutor;
import com.squareup.picasso.Picasso;

/**
 * The application: connects Parse to the server named in the app's settings and sets up Picasso
 * (whose own provider comes from its AAR's manifest, which is not merged).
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
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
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
