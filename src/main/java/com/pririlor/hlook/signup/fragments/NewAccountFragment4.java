/*
 * Final signup step: it shows a terms page picked by the device's country and, once both boxes are
 * checked, creates the account. The create path is a chain in which each async callback starts the
 * next step: getRegId, getProfileImage, saveImageToParse, createUserInServer, the server login and
 * goToNextFragment. The arguments Bundle is the state they share. Earlier steps fill it, the
 * location lookup adds location, country and city, and the upload replaces imageUrl with the
 * uploaded file's URL before the signUp call reads it. A failure either shows the retry dialog or
 * shows a toast and re-enables the button.
 */
package com.pririlor.hlook.signup.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pririlor.hlook.R;
import com.pririlor.hlook.fragments.BaseFragment;
import com.pririlor.hlook.signup.activities.LoginActivity;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call on the terms WebView in
 * initializeViews.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewAccountFragment4 extends BaseFragment {

    /**
     * This is the same arguments object the previous step filled. Every value written into it here
     * (location, country, city, imageUrl) is read later by createUserInServer.
     */
    Bundle bundle;
    WebView mWebView;
    ProgressBar progressBar;
    TextView termsText;
    CheckBox acceptTermsCheckBox;
    CheckBox confirmAgeCheckBox;
    Button createAccountButton;

    /**
     * getRegId sets this token at the start of each create attempt, including retries, and it is
     * sent as registration_id.
     */
    String regid;
    /** Picasso keeps only a weak reference to its target, so the fragment holds it. */
    Target profileTarget;

    ImageView termsImage;
    RelativeLayout contentLayout;
    private FusedLocationProviderClient mFusedLocationClient;

    public NewAccountFragment4() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_account_fragment4, container, false);
        getActivity().setTitle(getString(R.string.terms_and_conditions));
        // The client must exist before initializeViews runs, because initializeViews calls
        // getMyLocation, which uses it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        bundle = getArguments();

        // The image covers the terms content at first. Tapping it hides the image and shows the
        // layout that holds the WebView and checkboxes.
        termsImage = view.findViewById(R.id.imageView13);
        contentLayout = view.findViewById(R.id.layout);
        termsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsImage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });

        mWebView = view.findViewById(R.id.webview1);
        WebSettings webSettings = mWebView.getSettings();
        // Back moves through the WebView's own history first. Only key-down events act, so one
        // press goes back one page. Returning false lets the activity handle Back once there is no
        // history left.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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
        // A page load reaching 100 percent hides the bar and reveals the create button. The button
        // stays invisible until then, so the user cannot accept before the terms have loaded.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    createAccountButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
                handler.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("invalid website");
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // The terms page is loaded from the location lookup's callbacks, not from here, so the
        // page depends on where the device is.
        getMyLocation();

        progressBar = view.findViewById(R.id.progressBar17);
        acceptTermsCheckBox = view.findViewById(R.id.checkBox);
        confirmAgeCheckBox = view.findViewById(R.id.checkBox2);
        termsText = view.findViewById(R.id.textView5);

        createAccountButton = view.findViewById(R.id.button6);
        // The button stays INVISIBLE rather than GONE, so it keeps its space in the layout until
        // the page finishes loading.
        createAccountButton.setVisibility(View.INVISIBLE);
        // This is the press feedback: a fade to 80 percent opacity on every tap, whether or not
        // the checks pass.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                // Both boxes are required. The button is disabled while the chain runs so that a
                // second tap cannot start a parallel signup. The failure paths and showDialogBox
                // enable it again.
                if (acceptTermsCheckBox.isChecked() && confirmAgeCheckBox.isChecked()){

                    startProgressBar();
                    createAccountButton.setEnabled(false);
                    getRegId();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.check_both_boxes), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * The country name is matched exactly. The geocoder runs with Locale.ENGLISH, so names arrive
     * in English. For example, "France" loads the French page and "Germany" falls to the default.
     * Any other value, including "" and "England", also loads the default page.
     */
    private void loadUrl(String country){
        switch (country){
            case "France":
                mWebView.loadUrl("http://www.signup-terms.example/Terms-of-use-french/");
                break;
            case "Italy":
                mWebView.loadUrl("http://www.signup-terms.example/Terms-of-use-italian/");
                break;

            default:
                mWebView.loadUrl("http://www.signup-terms.example/terms-of-use/");
                break;

        }
    }

    private static final int LOCATION_PERMISSION_REQUEST = 123;

    /**
     * The check passes if either fine or coarse location is granted, but only fine is requested.
     * The answer arrives in onRequestPermissionsResult under code 123, which either retries this
     * method or loads the default page.
     */
    private void getMyLocation(){
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        } else {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                // The raw location is stored before geocoding, so the signUp call
                                // can still send a geopoint if the address lookup fails.
                                bundle.putParcelable("location", location);
                                // Geocoder.getFromLocation blocks on I/O, so it runs on a
                                // background thread. onPostExecute runs back on the main thread,
                                // where the bundle and the WebView can be touched.
                                new AsyncTask<Object, Object, Address>() {
                                    @Override
                                    protected Address doInBackground(Object... params) {
                                        List<Address> addresses;

                                        try {
                                            Geocoder coder = new Geocoder(getActivity(), Locale.ENGLISH);
                                            // At most one result is requested. The first address,
                                            // when there is one, is the only one used.
                                            addresses = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                            if (addresses == null || addresses.isEmpty()) {
                                                return null;
                                            }
                                            return addresses.get(0);
                                        }
                                        catch (IOException e ) {
                                            return null;
                                        } catch (NullPointerException e){
                                            return null;
                                        }

                                    }

                                    public void onPostExecute(Address address) {
                                        if (address != null) {
                                            // A missing country stays "", which loadUrl maps to
                                            // the default page. The city falls back from locality
                                            // to sub-admin area and then to "".
                                            String country = "";
                                            if (address.getCountryName() != null){
                                                country = address.getCountryName();
                                            }
                                            String city = "";
                                            if(address.getLocality() != null){
                                                city = address.getLocality();
                                            } else if (address.getSubAdminArea() != null){
                                                city = address.getSubAdminArea();
                                            }

                                            bundle.putString("country",country);
                                            bundle.putString("city",city);
                                            loadUrl(country);
                                        } else {
                                            // When there is no address, the default page loads and
                                            // country and city are not written here. The signUp
                                            // call then sends whatever the bundle already holds
                                            // under those keys.
                                            loadUrl("England");
                                        }
                                    }
                                }.execute();
                            } else {
                                // No known place: the default terms page, so signup goes on.
                                loadUrl("");
                            }
                        }
                    });
        }

    }


    /**
     * While the chain runs, touches are blocked on the whole window and the screen is locked to
     * portrait. The catch covers getActivity() returning null when the fragment is detached.
     */
    public void startProgressBar() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (NullPointerException e){

        }
    }

    /**
     * The touch block is cleared, but the orientation stays portrait. The catch has the same
     * detached-fragment purpose as in startProgressBar.
     */
    public void stopProgressBar() {
        try {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (NullPointerException e){

        }
    }


    /**
     * This is the entry point of the create chain, and Retry in showDialogBox uses it too. A retry
     * therefore repeats the token fetch, the image download and the upload from the start.
     */
    private void getRegId(){
        regid = FirebaseInstanceId.getInstance().getToken();
        getProfileImage();
    }

    private void getProfileImage(){
        // An earlier step supplies imageUrl. Without it no account can be made: a toast is shown,
        // the progress state is cleared and the button is enabled again.
        String imageUrl = bundle.getString("imageUrl");
        if (imageUrl != null) {
            Picasso.get().load(imageUrl).into(profileTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    saveImageToParse(bitmap);

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Toast.makeText(getActivity(), "Could not create an account because you dont have a profile picture!", Toast.LENGTH_SHORT).show();
                    stopProgressBar();
                    createAccountButton.setEnabled(true);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        } else {
            Toast.makeText(getActivity(), "Could not create an account because you dont have a profile picture!", Toast.LENGTH_SHORT).show();
            stopProgressBar();
            createAccountButton.setEnabled(true);
        }
    }


    private void saveImageToParse(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The downloaded bitmap is written as a JPEG to a cache file because the Compressor is
        // given a file. Its compressed result is then encoded again as a JPEG at quality 100 for
        // the upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // The file name is fixed, so each attempt reuses the same cache file. FileOutputStream
        // truncates it, so old bytes never remain.
        File file = new File(FacebookSdk.getCacheDir(), "image.jpg");
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(byteArray);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If writing the file or compressing it fails, this stays null and the failure dialog is
        // shown instead of uploading.
        Bitmap compressedBitmap = null;
        try {
            compressedBitmap = new Compressor(getActivity()).compressToBitmap(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (compressedBitmap != null){
            ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, compressedStream);

            final ParseFile parseFile = new ParseFile("image.jpg", compressedStream.toByteArray());
            parseFile.getUrl();
            parseFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e==null){
                        // The source URL is replaced with the uploaded file's URL, so signUp
                        // receives the stored copy. A retry after this point downloads from the
                        // uploaded URL.
                        bundle.putString("imageUrl", parseFile.getUrl());
                        createUserInServer();
                    } else {
                        showDialogBox();
                    }

                }
            });
        } else {
            showDialogBox();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 123 matches the request made in getMyLocation. If permission is granted, the lookup
        // runs again and now passes the permission check.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // An empty result array, which Android returns when the request is interrupted, counts
            // as a denial and leads to the default page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getMyLocation();
            } else {
                // Without the location the default terms page shows, so signup goes on.
                loadUrl("");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The signUp cloud function's parameters are built from the bundle, and a missing key is sent
     * as a null value. The location is added only when the lookup stored one.
     */
    private void createUserInServer(){
        Map<String,Object> params = new HashMap<>();
        params.put("username", bundle.getString("username"));
        params.put("password", bundle.getString("password"));
        params.put("name", bundle.getString("name"));
        params.put("gender", bundle.getString("gender"));
        params.put("interested_in", bundle.getString("interestedIn"));
        params.put("birthdate", bundle.getSerializable("birthdate"));

        Location location = bundle.getParcelable("location");
        if (location != null) {
            params.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
        }

        // tips is stored as JSON text. It is parsed and written out again, so text that is not
        // valid JSON leaves tips out of the call.
        try {
            params.put("tips", new JSONObject(bundle.getString("tips")).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("image_url", bundle.getString("imageUrl"));
        params.put("city", bundle.getString("city"));
        params.put("country", bundle.getString("country"));
        params.put("authentication_method", bundle.getString("authenticationMethod"));
        params.put("registration_id", regid);
        params.put("device", "android");
        params.put("hangout1", bundle.getString("hangout1"));
        params.put("hangout2", bundle.getString("hangout2"));
        params.put("hangout3", bundle.getString("hangout3"));
        params.put("hangout4", bundle.getString("hangout4"));
        params.put("login", true);
        params.put("last_login", new Date());

        // On success, the app logs in with the same username and password, so a session exists
        // before LoginActivity opens. A server error that has a message is shown as a toast and
        // the button is enabled again. Every other failure shows the retry dialog.
        ParseCloud.callFunctionInBackground("signUp", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e==null){
                    String username = bundle.getString("username");
                    String password = bundle.getString("password");
                    if (username != null && password != null) {
                        ParseUser.logInInBackground(username, password, new LogInCallback() {
                            @Override
                            public void done(ParseUser user, ParseException e) {
                                if (e == null) {
                                    goToNextFragment();
                                } else {
                                    showDialogBox();
                                }
                            }
                        });
                    } else {
                        showDialogBox();
                    }
                } else if (e.getMessage() != null) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    stopProgressBar();
                    createAccountButton.setEnabled(true);
                } else {
                    showDialogBox();
                }
            }
        });
    }


    /**
     * Cancel finishes the activity and abandons the signup. Retry restarts the whole chain through
     * getRegId. The button is enabled first, so after the dialog closes the user can also start
     * over by tapping it.
     */
    private void showDialogBox() {
        createAccountButton.setEnabled(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("account creation failed!");
        builder.setMessage("");
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().finish();
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getRegId();
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * On success, the app shows LoginActivity and finishes this activity. An
     * IllegalStateException, which getString throws when the fragment is no longer attached, is
     * swallowed so that a late callback cannot crash the app.
     */
    private void goToNextFragment() {
        try {
            Toast.makeText(getActivity(), getString(R.string.account_created_successfully), Toast.LENGTH_SHORT).show();
            createAccountButton.setEnabled(true);
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        } catch (IllegalStateException e){

        }
    }



    /**
     * Entries are popped from the activity's fragment back stack synchronously, one for each pass
     * of the loop.
     */
    private void clearBackStack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStackImmediate();
        }
    }
}
