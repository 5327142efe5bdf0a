/*
 * Shows a news page in a web view, chosen by the user's country. onStart binds the progress bar
 * and web view, wires back-key history navigation, and adds a loading indicator. It then loads the
 * page for the country cached in UserData.myCountry. When that cache is empty, it first resolves
 * the country from UserData.location on a background task and caches it before loading. loadUrl
 * maps a country name to a page, with a default for any name not listed.
 */
package com.pririlor.hlook.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.UserData;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TodayFragment extends Fragment {
    ProgressBar progressBar;
    WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_today, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are found through the activity rather than a stored root. This works because
        // onStart runs after the fragment's view is attached to the activity.
        progressBar=getActivity().findViewById(R.id.progressBar15);

        mWebView = getActivity().findViewById(R.id.webview44);
        WebSettings webSettings = mWebView.getSettings();

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back presses step back through web history while any remains. Otherwise false is
                // returned so the activity handles Back as usual. Only the key-down event is acted
                // on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Called repeatedly while a page loads. Each call shows the bar, and the call
                // reporting 100 hides it.
                progressBar.setVisibility(View.VISIBLE);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        // An empty cached country means no lookup has produced a name yet, so each onStart retries
        // until one does.
        if(UserData.myCountry.equals("")){
            loadCountryPage();
        }else{
            loadUrl(UserData.myCountry);
        }

    }

    private void loadUrl(String country){
        // Cases are exact English names. The Geocoder is built with the default locale, so on
        // another device language the returned name may differ and fall through to the default
        // page.
        switch (country){
            case "Italy":
                mWebView.loadUrl("http://www.repubblica.it/");
                break;
            case "France":
                mWebView.loadUrl("http://www.linternaute.com/");
                break;
            default:
                mWebView.loadUrl("http://m.today.com/trending");
                break;
        }
    }

    private void loadCountryPage() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    Geocoder geocoder;
                    List<Address> addresses;
                    // The geocoder lookup runs in doInBackground because it can block on the
                    // network.
                    geocoder = new Geocoder(getActivity(), Locale.getDefault());

                    addresses = geocoder.getFromLocation(UserData.location.getLatitude(), UserData.location.getLongitude(), 1); // at most one result
                    if(addresses != null && !addresses.isEmpty()){
                        String country = addresses.get(0).getCountryName();
                        // A null country name becomes empty, so loadUrl's string switch gets a
                        // non-null value and shows the default page.
                        return country != null ? country : "";
                    }else{
                        return "";
                    }
                } catch (IOException e) {
                    return "";
                }
                catch (NullPointerException e) {
                    return "";

                }
            }

            @Override
            public void onPostExecute(String myCountry) {
                // Runs on the main thread, so the web view can be used here. An empty result is
                // cached as empty, which triggers a new lookup on the next onStart.
                UserData.myCountry=myCountry;
                loadUrl(myCountry);

            }

        }.execute();
    }
}
