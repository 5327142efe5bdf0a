/*
 * Fetches a fixed weather query over HTTP each time the fragment starts and logs the condition
 * entries from the reply. DownloadTask reads the whole response body into a string off the main
 * thread and returns null on a network failure. Back on the main thread, it parses the weather
 * array and logs each entry's main and description fields. The class also holds a country-to-page
 * mapping for its web view, plus a geocoding task that caches the resolved country in
 * UserData.myCountry before loading that page.
 */
package com.pririlor.hlook.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.UserData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterFragment extends Fragment {
    ProgressBar progressBar;
    WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_twitter, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only passes the hint on to the superclass.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new task starts on every onStart, so returning to the fragment fetches again.
        new DownloadTask().execute("http://api.openweathermap.org/data/2.5/weather?q=London,uk");

    }

    public class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Only urls[0] is used; any further arguments are ignored.
            String result = "";
            URL url;
            HttpURLConnection urlConnection = null;

            try{
                url = new URL(urls[0]);
                urlConnection = (HttpURLConnection)url.openConnection();
                InputStream in = urlConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);

                // read() returns one character as an int, or -1 at the end of the stream, which
                // ends the loop.
                int data = reader.read();

                while(data != -1){
                    char current = (char) data;
                    result += current;
                    data = reader.read();
                }

                return  result;

            }catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is disconnected on success and failure alike, after the body has
                // been read or the error caught.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Reached only after a caught exception. Null, unlike an empty body, marks a failed
            // fetch.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // download failed
            if (result == null) {
                return;
            }

            try {
                // The weather value is an array. It is read as text and then parsed again as a
                // JSONArray. A reply without that key, or a body that is not JSON, lands in the
                // catch and nothing is logged.
                String weatherInfo =new JSONObject(result).getString("weather");

                Log.i("Weather content", weatherInfo);

                JSONArray array=new JSONArray(weatherInfo);

                // Each array element is one weather condition, and all of them are logged whatever
                // the count.
                for(int i=0; i<array.length(); i++){
                    JSONObject jsonPart=array.getJSONObject(i);
                    Log.i("main",jsonPart.getString("main"));
                    Log.i("description",jsonPart.getString("description"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Italy and France get their own pages. Every other name, including an empty one, gets the
     * default page.
     */
    private void loadUrl(String country){
        switch (country){
            case "Italy":
                mWebView.loadUrl("https://twitter.com/TwitterItalia");
                break;
            case "France":
                mWebView.loadUrl("https://twitter.com/twitterfrance");
                break;
            default:
                mWebView.loadUrl("https://twitter.com/twitter");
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
                    geocoder = new Geocoder(getActivity(), Locale.getDefault());

                    // At most one address is requested, and its country name decides the page.
                    addresses = geocoder.getFromLocation(UserData.location.getLatitude(), UserData.location.getLongitude(), 1); // at most one result
                    if(addresses != null && !addresses.isEmpty()){
                        return addresses.get(0).getCountryName();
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
                // Caches the country in the shared UserData field that TodayFragment also reads,
                // then loads the matching page.
                UserData.myCountry=myCountry;
                loadUrl(myCountry);

            }

        }.execute();
    }
}
