/*
 * Shows and edits the signed-in user's profile: who they are interested in, nine tips (six text
 * fields and three spinners), four hangout places and a profile photo, with values held in a PUser
 * and saved to the current ParseUser. onViewCreated builds pUser and binds the views; each onStart
 * wires the place pickers and fills every control from pUser; onStop copies the controls back and
 * saves in the background. The two list-style tips are edited in dialogs whose code lists come
 * back through onActivityResult; they are stored as English labels and shown as localized strings
 * through the getTip2Text and getTip5Text helpers. A new photo comes from a Facebook dialog or a
 * Twitter sign-in, and updateImage then compresses it and uploads it to Parse. startProgressBar
 * and stopProgressBar bracket each slow step, blocking touches and the back key until it ends.
 */
package com.pririlor.hlook.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.utils.PUtils;
import com.pririlor.hlook.utils.ParseErrors;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a MainActivity, because onTwitterLogin and updateImage cast
 * getActivity() to it, and it must provide getSupportFragmentManager for the dialogs.
 */
public class MyProfileFragment extends BaseFragment {

    /**
     * Request codes handed to setTargetFragment. onActivityResult switches on them, so dialog1
     * (1), dialog2 (2) and fbdialog (10) must stay distinct from one another.
     */
    public static final int dialog1 = 1;
    public static final int dialog2 = 2;
    /**
     * The four place pickers are looked up in onStart from the activity's framework
     * FragmentManager, not a child manager, and onDestroyView removes them again.
     */
    PlaceAutocompleteFragment autocompleteFragment, autocompleteFragment2, autocompleteFragment3, autocompleteFragment4;
    public static final int fbdialog = 10;
    /**
     * Field names don't follow the layout IDs: tip1 is bound to R.id.tip7 and tip3 to R.id.tip1,
     * for example. The digit in each field name is the tip number used with setTip and with the
     * "tipN" JSON keys.
     */
    EditText tip1, tip2, tip3, tip4, tip5, tip6;
    RadioButton men, women;
    Button changeImageButton;
    /**
     * Names of the chosen hangout places. They start empty and are overwritten from pUser in
     * initializeData and by each place pick. saveToServer writes only the non-empty ones, so an
     * empty name leaves the stored value as it was.
     */
    String hangout1 = "", hangout2 = "", hangout3 = "", hangout4 = "";
    /**
     * Built in onViewCreated from the current ParseUser. It carries the tips that setTip changes
     * and getTips returns for saving.
     */
    PUser pUser;
    Spinner educationSpinner, horoscopeSpinner, bestTimeSpinner;
    /**
     * Its visibility doubles as the busy flag: the back-key listener tests it, and stopProgressBar
     * hides it only when it is visible.
     */
    ProgressBar progressBar;
    ImageView photo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers the fragment as having an options menu, so the host activity asks it to add
        // menu items.
        setHasOptionsMenu(true);

        // Passing false keeps the inflater from adding the view to the container; the fragment
        // framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        //capture key events so that the back key can be disabled while processing
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is checked. The key-up and every other key fall to the
                // else branch and are left to normal handling.
                int action = event.getAction();
                //If progress bar is visible disable press of the back key
                if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK &&
                        progressBar.getVisibility() == View.VISIBLE) {
                    // Returning true marks the press as handled, so a back press while a load or
                    // upload is running neither pops this screen nor reaches the activity.
                    return true;

                } else {
                    return false;
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // pUser must be set before initializeViews, which reads its authentication method to label
        // the photo button, and before onStart runs initializeData.
        pUser = PUtils.initPUser(ParseUser.getCurrentUser());
        initializeViews(view);
    }
    /**
     * Binds views, fills the three spinners from array resources and hooks the click handlers. It
     * runs once per created view; filling the controls with data waits for onStart.
     */
    private void initializeViews(View v){
        getActivity().setTitle(getString(R.string.my_profile));
        // Fades the pressed button to 80% opacity. One instance is reused for every tap on the
        // photo button.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

        progressBar = v.findViewById(R.id.progressBar11);

        tip1 = v.findViewById(R.id.tip7);
        tip2 =  v.findViewById(R.id.tip8);
        tip3 =  v.findViewById(R.id.tip1);
        tip4 =  v.findViewById(R.id.tip4);
        tip5 = v.findViewById(R.id.tip9);
        tip6 =  v.findViewById(R.id.tip10);

        educationSpinner = v.findViewById(R.id.spinner5);
        horoscopeSpinner = v.findViewById(R.id.spinner6);
        bestTimeSpinner = v.findViewById(R.id.spinner7);

        // Spinner positions follow the order of the array resource. getTip7Position and getTip7
        // assume R.array.education_level lists the same six items in their order, so reordering
        // the resource changes which label is saved.
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.education_level,  android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        educationSpinner.setAdapter(spinnerArrayAdapter);

        // The horoscope spinner is set by matching the stored label with the adapter's getPosition
        // in initializeData, so its array entries must equal the stored text exactly.
        ArrayAdapter<CharSequence> spinnerArrayAdapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.my_horoscope,  android.R.layout.simple_spinner_item);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        horoscopeSpinner.setAdapter(spinnerArrayAdapter2);

        // getTip9Position and getTip9 assume this array holds the three chat times in the order
        // Morning, Afternoon, Evening.
        ArrayAdapter<CharSequence> spinnerArrayAdapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.my_best_time_to_chat,  android.R.layout.simple_spinner_item);
        spinnerArrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bestTimeSpinner.setAdapter(spinnerArrayAdapter3);

        // tip2 and tip5 are edited in dialogs rather than typed into; the chosen values come back
        // through onActivityResult under dialog1 and dialog2.
        tip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipsDialog1();
            }
        });

        tip5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipsDialog2();
            }
        });

        photo = v.findViewById(R.id.imageView6);
        men = v.findViewById(R.id.radioButton3);
        women = v.findViewById(R.id.radioButton4);
        changeImageButton = v.findViewById(R.id.button14);

        // Twitter users can only pull their current Twitter picture again, so the button reads
        // "refresh"; any other method, null included, gets "change". With a null pUser the label
        // keeps the layout's text.
        if(pUser != null) {
            String authenticationMethod = pUser.getAuthenticationMethod();
            if(authenticationMethod != null && authenticationMethod.equals("twitter")){
                changeImageButton.setText(getString(R.string.refresh_photo));
            } else {
                changeImageButton.setText(getString(R.string.change_photo));
            }
        }

        // The tap plays the fade and then goes through changeImage to logToSocialNetwork, which
        // picks the path from the authentication method.
        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                changeImage();
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();

        // PlaceAutocompleteFragment is a framework Fragment, so it is found through the activity's
        // getFragmentManager. The lookup is repeated on every start because onDestroyView removes
        // these fragments.
        autocompleteFragment = ((PlaceAutocompleteFragment) getActivity().getFragmentManager().
                findFragmentById(R.id.place_autocomplete_fragment));
        autocompleteFragment2 = ((PlaceAutocompleteFragment) getActivity().getFragmentManager().
                findFragmentById(R.id.place_autocomplete_fragment2));
        autocompleteFragment3 = ((PlaceAutocompleteFragment) getActivity().getFragmentManager().
                findFragmentById(R.id.place_autocomplete_fragment3));
        autocompleteFragment4 = ((PlaceAutocompleteFragment) getActivity().getFragmentManager().
                findFragmentById(R.id.place_autocomplete_fragment4));

        //Display the places most relevant to the country the user is located in
        TelephonyManager manager =
                (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // getNetworkCountryIso returns a two-letter lowercase code such as "us" for the registered
        // network, or an empty string when there is none. Null or empty skips the filter, and the
        // pickers then search without a country limit.
        String countryCodeValue = manager.getNetworkCountryIso();

        if(countryCodeValue != null && !countryCodeValue.equals("")){
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setCountry(countryCodeValue)
                    .build();

            // One filter object is shared by all four pickers, so each is limited to the same
            // country.
            autocompleteFragment.setFilter(typeFilter);
            autocompleteFragment2.setFilter(typeFilter);
            autocompleteFragment3.setFilter(typeFilter);
            autocompleteFragment4.setFilter(typeFilter);
        }

        // Each listener keeps only the place's name, not its ID or location, and saveToServer
        // stores that name. onError leaves the previous name unchanged.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.d("reached", "selected");
                hangout1 = place.getName().toString();
            }

            @Override
            public void onError(Status status) {

            }
        });
        autocompleteFragment2.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                hangout2 = place.getName().toString();
            }

            @Override
            public void onError(Status status) {

            }
        });
        autocompleteFragment3.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                hangout3 = place.getName().toString();
            }

            @Override
            public void onError(Status status) {

            }
        });
        autocompleteFragment4.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                hangout4 = place.getName().toString();
            }

            @Override
            public void onError(Status status) {

            }
        });
        // Runs after the listeners are set and on every start, so returning to this screen refills
        // the fields and the hangout names from pUser.
        initializeData();
    }
    /**
     * Fills every control from pUser. The progress bar started here is stopped only in the photo
     * callback; the radio buttons, tips and hangouts are set synchronously before the photo
     * request is queued.
     */
    private void initializeData() {
        startProgressBar();
        if(pUser !=  null){
            // Any stored value other than "men" checks the women button.
            if(pUser.getInterestedIn().equals("men")){
                men.setChecked(true);
            } else {
                women.setChecked(true);
            }
            JSONObject tips = null;
            try {
                // Tips are a JSON object string with keys tip1 to tip9. getString throws
                // JSONException for a missing key, and the catch then skips the rest of this
                // block. A tips string without "tip4", for example, fills tip1 to tip3 and leaves
                // tip5, tip6 and the spinners at their defaults.
                tips = new JSONObject(pUser.getTips());
                tip1.setText(tips.getString("tip1"));
                // tip2 and tip5 are stored as English labels; the one-argument helpers turn them
                // into localized strings for display.
                tip2.setText(getTip2Text(tips.getString("tip2")));
                tip3.setText(tips.getString("tip3"));
                tip4.setText(tips.getString("tip4"));
                tip5.setText(getTip5Text(tips.getString("tip5")));
                tip6.setText(tips.getString("tip6"));

                // An unknown or null label gives position 0, so the first spinner item is shown.
                educationSpinner.setSelection(getTip7Position(tips.getString("tip7")));
                bestTimeSpinner.setSelection(getTip9Position(tips.getString("tip9")));
                // tip8, the sign sign-up worked out from the birthday, is stored as the array's label.
                horoscopeSpinner.setSelection(((ArrayAdapter<CharSequence>) horoscopeSpinner.getAdapter()).getPosition(tips.getString("tip8")));


            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Places
            hangout1 = pUser.getHangout1();
            hangout2 = pUser.getHangout2();
            hangout3 = pUser.getHangout3();
            hangout4 = pUser.getHangout4();

            // Shows the saved hangout names in the search boxes, and hangout1..hangout4 start from them, so an
            // untouched picker saves the same name back.
            autocompleteFragment.setText(hangout1);
            autocompleteFragment2.setText(hangout2);
            autocompleteFragment3.setText(hangout3);
            autocompleteFragment4.setText(hangout4);

            // The photo loads asynchronously. onSuccess reads back the bitmap Picasso set and
            // wraps it in a RoundedBitmapDrawable whose corner radius is half the width. resize
            // forces a 400x400 image, so the radius is 200, which turns the square into a circle.
            Picasso.get().load(pUser.getImageUrl()).resize(400,400).into(photo, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    try{
                    // The cast relies on Picasso having set a BitmapDrawable on the view.
                    Bitmap imageBitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageRoundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                    imageRoundedDrawable.setCornerRadius(imageBitmap.getWidth() / 2);
                    photo.setImageDrawable(imageRoundedDrawable);
                    // stopProgressBar is reached only when the rounding steps above finish without
                    // throwing.
                    stopProgressBar();
                    } catch (NullPointerException | IllegalStateException e){

                    }
                }

                @Override
                public void onError(Exception e) {
                    // Without a photo the profile still shows, and the screen takes touches again.
                    stopProgressBar();
                }
            });
        }
    }

    /**
     * Passes the currently shown, localized tip2 text as the "text" argument. The target fragment
     * and request code dialog1 send the dialog's result to onActivityResult, which reads its
     * "text" extra as a " , "-joined list of codes.
     */
    private void showTipsDialog1(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TipsDialog1 dialog = new TipsDialog1();
        Bundle args = new Bundle();
        args.putString("text", tip2.getText().toString());
        dialog.setArguments(args);
        dialog.setTargetFragment(MyProfileFragment.this, dialog1);
        dialog.show(fm, "Dialog Fragment");
    }
    /**
     * Same as showTipsDialog1 for tip5, with request code dialog2.
     */
    private void showTipsDialog2(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TipsDialog2 dialog = new TipsDialog2();
        Bundle args = new Bundle();
        args.putString("text", tip5.getText().toString());
        dialog.setArguments(args);
        dialog.setTargetFragment(MyProfileFragment.this, dialog2);
        dialog.show(fm, "Dialog Fragment");
    }

    /**
     * Shows the bar, sets FLAG_NOT_TOUCHABLE so the activity window ignores all touches, and
     * requests portrait orientation. The NullPointerException catch covers a call made after the
     * fragment has left its activity, when getActivity() returns null.
     */
    public void startProgressBar(){
        try {
            progressBar.setVisibility(View.VISIBLE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch(NullPointerException ignored){}
    }
    /**
     * Clearing FLAG_NOT_TOUCHABLE is what gives the screen its touches back, so every path that
     * ends a busy period must reach this method. It requests portrait again, as startProgressBar
     * does.
     */
    public void stopProgressBar(){
        try{
            if(progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch(NullPointerException ignored){}
    }
    /**
     * Picking a new photo always goes through the social network the user signed in with.
     */
    private void changeImage(){
        logToSocialNetwork();
    }
    /**
     * Facebook users pick a new photo from a dialog, so the progress bar is stopped before it
     * opens. Twitter users fetch their current profile picture, and the bar stays on until
     * updateImage finishes. Anyone else has no photo to take, and the bar stops.
     */
    private void logToSocialNetwork(){
        startProgressBar();
        // The constant comes first in equals, so a null authentication method falls through to the
        // last branch instead of throwing.
        if("facebook".equals(pUser.getAuthenticationMethod())){
            stopProgressBar();
            showFacebookDialog();
        } else if("twitter".equals(pUser.getAuthenticationMethod())){
            onTwitterLogin();
        } else {
            stopProgressBar();
        }
    }
    /**
     * Opens the photo picker with empty arguments. Request code fbdialog makes onActivityResult
     * pass the returned "url" extra to updateImage.
     */
    private void showFacebookDialog(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EditPhotoFragment editPhotoFragment = new EditPhotoFragment();
        Bundle args = new Bundle();
        editPhotoFragment.setArguments(args);
        editPhotoFragment.setTargetFragment(MyProfileFragment.this, fbdialog);
        editPhotoFragment.show(fm, "Dialog Fragment");
    }
    /**
     * Two steps run in sequence: authorize, then verifyCredentials; the image URL is built only
     * after both succeed, and each failure callback stops the bar. A new client is made on each
     * tap and stored in the activity's field, replacing any earlier one.
     */
    private void onTwitterLogin() {

        ((MainActivity) getActivity()).mTwitterAuthClient = new TwitterAuthClient();
        ((MainActivity) getActivity()).mTwitterAuthClient.authorize(getActivity(), new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> twitterSessionResult) {

                // verifyCredentials(true, false) asks for entities and does not skip the status.
                // The returned user is never read, so the call acts as a check that the new
                // session works.
                Twitter.getApiClient().getAccountService()
                        .verifyCredentials(true, false)
                        .enqueue(new com.twitter.sdk.android.core.Callback<User>() {

                            @Override
                            public void success(Result<User> userResult) {
                                // The URL asks for the original-size profile picture of the
                                // session's user name; updateImage then scales it to 400x400.
                                String user_name = twitterSessionResult.data.getUserName();
                                String url = "https://twitter.com/" + user_name + "/profile_image?size=original";
                                updateImage(url);
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                stopProgressBar();
                            }
                        });
            }

            @Override
            public void failure(TwitterException e) {
                stopProgressBar();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {
        switch (requestCode) {
            case fbdialog:
                String url = extras.getExtras().getString("url","");
                updateImage(url);
                break;
            case dialog1:
                if (resultCode == Activity.RESULT_OK) {
                    String text = extras.getExtras().getString("text","");
                    // The dialog returns codes; the stored form is English labels and the shown
                    // form is localized. For example "1 , 13" is stored as "Bars/Clubs , Dancing"
                    // and shown as topic1 and topic2 joined by " , ". It reaches the server only
                    // at the next saveToServer, in onStop.
                    pUser.setTip(2, getTip2Text(text, true));
                    tip2.setText(getTip2Text(text, false));
                }
                break;
            case dialog2:
                if (resultCode == Activity.RESULT_OK) {
                    String text = extras.getExtras().getString("text","");
                    // Same for hobbies: "7 , 16" is stored as "Fishing/hunting , Travel" and shown
                    // as h11 and h10 joined by " , ".
                    pUser.setTip(5, getTip5Text(text, true));
                    tip5.setText(getTip5Text(text, false));
                }
                break;
            default:
        }
    }

    /**
     * Loads the new photo at 400x400 and shows it as a circle, then uploads it. The steps are:
     * re-encode as JPEG to a cache file, shrink it with Compressor, save it as a ParseFile, and
     * only then point the user's "image_url" at the file's URL. If compression or a save fails,
     * nothing more is stored, the person is told and the screen takes touches again.
     */
    private void updateImage(String url){
        // Uses the same 400x400 load and circle rounding as initializeData; the upload steps run
        // only inside onSuccess.
        Picasso.get().load(url).resize(400,400).into(photo, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                if(photo != null) {
                    Bitmap imageBitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageRoundedDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), imageBitmap);
                    imageRoundedDrawable.setCornerRadius(imageBitmap.getWidth() / 2);
                    photo.setImageDrawable(imageRoundedDrawable);
                    // The bar is started again because the Facebook path stopped it before opening
                    // the dialog; on the Twitter path it is already showing.
                    startProgressBar();

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Quality 100 writes the loaded bitmap as a JPEG with the least loss, so the
                    // file Compressor reads is close to what is on screen.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    byte[] scaledData = out.toByteArray();

                    // The file keeps the same name in the Facebook SDK's cache directory, so each
                    // update overwrites the previous one.
                    File imagePath1 = new File(FacebookSdk.getCacheDir(), "image.jpg");
                    try {
                        // createNewFile returns false when the file already exists.
                        // FileOutputStream truncates it anyway, so old bytes never remain.
                        imagePath1.createNewFile();
                        FileOutputStream fos1 = new FileOutputStream(imagePath1);
                        fos1.write(scaledData);
                        fos1.flush();
                        fos1.close();
                    } catch (IOException e) {
                        // A write failure is only logged; Compressor then reads whatever the file
                        // holds, and a failed read ends in the null branch below.
                        e.printStackTrace();
                    }

                    //Compress bitmap
                    Bitmap smallerBitmap = null;
                    try {
                        // Compressor decodes the file with its default size and quality settings
                        // and returns a smaller bitmap. An IOException leaves smallerBitmap null,
                        // which the else branch reports.
                        smallerBitmap = new Compressor(getActivity()).compressToBitmap(imagePath1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (smallerBitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        smallerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] image = baos.toByteArray();

                        // The ParseFile's URL is only known after a successful save, which is why
                        // getUrl is read inside done.
                        final ParseFile file = new ParseFile("image.jpg", image);
                        file.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e == null ){
                                    // The local copies are updated in order: pUser, then the
                                    // activity through setImage, then the ParseUser's "image_url".
                                    // pUser and the activity change even if the user save that
                                    // follows fails.
                                    pUser.setImageUrl(file.getUrl());
                                    ((MainActivity) getActivity()).setImage(file.getUrl());
                                    ParseUser user = ParseUser.getCurrentUser();
                                    user.put("image_url", file.getUrl());
                                    user.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if(e == null){
                                                // Both outcomes of the user save end the busy state
                                                // before telling the person.
                                                stopProgressBar();
                                                Toast.makeText(getActivity(), getString(R.string.image_updated), Toast.LENGTH_SHORT).show();
                                            } else {
                                                stopProgressBar();
                                                ParseErrors.showError(getActivity(), e);
                                            }
                                        }
                                    });
                                } else {
                                    stopProgressBar();
                                    ParseErrors.showError(getActivity(), e);
                                }
                            }
                        });
                    } else {
                        stopProgressBar();
                        // This message is a fixed English string, not a string resource, so it is
                        // not translated.
                        Toast.makeText(getActivity(), "Could not update your photo, please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onError(Exception e) {
                // A photo that can't be loaded ends the wait, so the screen takes touches again.
                stopProgressBar();
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
        try {
            saveToServer();
        } catch(NullPointerException ignored){
        }
    }
    /**
     * Copies the controls into the ParseUser and pUser and then issues a single saveInBackground.
     * Tips 2 and 5 are already in pUser from onActivityResult, so getTips returns all the tips set
     * here and there.
     */
    private void saveToServer() {
        ParseUser u = ParseUser.getCurrentUser();
        // Only two values are ever written: "men" when that button is checked, otherwise "women".
        if (men.isChecked()) {
            u.put("interested_in", "men");
        } else {
            u.put("interested_in", "women");
        }
        // Free-text tips are stored exactly as typed, with no trimming.
        pUser.setTip(1, tip1.getText().toString());
        pUser.setTip(3, tip3.getText().toString());
        pUser.setTip(4, tip4.getText().toString());
        pUser.setTip(6, tip6.getText().toString());

        // Each spinner position is turned back into its English label; getSelectedItemPosition
        // returns -1 when nothing is selected, which gives "".
        pUser.setTip(7, getTip7(educationSpinner.getSelectedItemPosition()));
        pUser.setTip(9, getTip9(bestTimeSpinner.getSelectedItemPosition()));

        // The whole tips string replaces the "tips" column in one put.
        u.put("tips", pUser.getTips());

        if (!hangout1.equals("")) {
            u.put("hangout1", hangout1);
        }
        if (!hangout2.equals("")) {
            u.put("hangout2", hangout2);
        }
        if (!hangout3.equals("")) {
            u.put("hangout3", hangout3);
        }
        if (!hangout4.equals("")) {
            u.put("hangout4", hangout4);
        }
        // No callback is passed, so nothing on screen reacts to whether this save succeeds.
        u.saveInBackground();
    }
    /**
     * Converts a " , "-joined list of numeric topic codes, as returned by the first tips dialog,
     * into English labels when b is true (the form stored in the tips) or localized topic strings
     * when b is false (the form shown in tip2). Codes map to topics out of numeric order: "13" is
     * the second topic and "14" the fourth, so match each case to its string, not its position.
     * Unknown codes are dropped, and output follows input order. For example "1 , 13" gives
     * "Bars/Clubs , Dancing".
     */
    private String getTip2Text(String t, boolean b){
        // Splits on exactly " , ". "1,13" without spaces is a single unknown token and is dropped.
        // An empty input gives one empty token and returns "". Repeated codes are appended once
        // per occurrence.
        String[] splitStr = t.split(" , ");
        String s = "", englishString = "";
        for(int i=0; i < splitStr.length; i++ ){
            switch(splitStr[i]){
                case "1":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Bars/Clubs";
                        else
                            englishString += " , " + "Bars/Clubs";
                    } else {
                        // t is reused as a temporary; that is fine because splitStr was computed
                        // from it before the loop.
                        t = getString(R.string.topic1);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "13":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Dancing";
                        else
                            englishString += " , " + "Dancing";
                    } else {
                        t = getString(R.string.topic2);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "5":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Food/Drinks";
                        else
                            englishString += " , " + "Food/Drinks";
                    } else {
                        t = getString(R.string.topic3);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "14":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Social topic";
                        else
                            englishString += " , " + "Social topic";
                    } else {
                        t = getString(R.string.topic4);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "2":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Books";
                        else
                            englishString += " , " + "Books";
                    } else {
                        t = getString(R.string.topic5);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "3":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Careers";
                        else
                            englishString += " , " + "Careers";
                    } else {
                        t = getString(R.string.topic6);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "4":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Events/Trends";
                        else
                            englishString += " , " + "Events/Trends";
                    } else {
                        t = getString(R.string.topic7);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "6":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Funny experiences";
                        else
                            englishString += " , " + "Funny experiences";
                    } else {
                        t = getString(R.string.topic8);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "7":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Future Plans";
                        else
                            englishString += " , " + "Future Plans";
                    } else {
                        t = getString(R.string.topic9);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "8":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Hobbies";
                        else
                            englishString += " , " + "Hobbies";
                    } else {
                        t = getString(R.string.topic10);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "9":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Men/Women";
                        else
                            englishString += " , " + "Men/Women";
                    } else {
                        t = getString(R.string.topic11);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "10":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Movies";
                        else
                            englishString += " , " + "Movies";
                    } else {
                        t = getString(R.string.topic12);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "11":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Politics";
                        else
                            englishString += " , " + "Politics";
                    } else {
                        t = getString(R.string.topic13);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "15":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Community topics";
                        else
                            englishString += " , " + "Community topics";
                    } else {
                        t = getString(R.string.topic14);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "12":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Travel";
                        else
                            englishString += " , " + "Travel";
                    } else {
                        t = getString(R.string.topic15);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
            }
        }
        // Only one of the two strings is filled on a call, chosen by b; the other stays empty.
        if (b) {
            return englishString;
        }
        return s;
    }
    /**
     * Hobby version of getTip2Text with the same splitting, joining and b switch. Codes 1 to 6 map
     * to h1 to h6, 13 to 16 to h7 to h10, 7 to 12 to h11 to h16, and 17 to 19 to h17 to h19, so
     * match each case to its string. Unknown codes are dropped.
     */
    private String getTip5Text(String t, boolean b){
        String[] splitStr = t.split(" , ");
        String s = "", englishString = "";
        for(int i=0; i < splitStr.length; i++ ){
            switch(splitStr[i]){
                case "1":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Book club";
                        else
                            englishString += " , " + "Book club";
                    } else {
                        t = getString(R.string.h1);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "2":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Camping";
                        else
                            englishString += " , " + "Camping";
                    } else {
                        t = getString(R.string.h2);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "3":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Coffee and Conversation";
                        else
                            englishString += " , " + "Coffee and Conversation";
                    } else {
                        t = getString(R.string.h3);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "4":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Cooking";
                        else
                            englishString += " , " + "Cooking";
                    } else {
                        t = getString(R.string.h4);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "5":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Dining out";
                        else
                            englishString += " , " + "Dining out";
                    } else {
                        t = getString(R.string.h5);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "6":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Exploring new places";
                        else
                            englishString += " , " + "Exploring new places";
                    } else {
                        t = getString(R.string.h6);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "13":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Playing sports";
                        else
                            englishString += " , " + "Playing sports";
                    } else {
                        t = getString(R.string.h7);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "14":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Political interests";
                        else
                            englishString += " , " + "Political interests";
                    } else {
                        t = getString(R.string.h8);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "15":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Shopping";
                        else
                            englishString += " , " + "Shopping";
                    } else {
                        t = getString(R.string.h9);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "16":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Travel";
                        else
                            englishString += " , " + "Travel";
                    } else {
                        t = getString(R.string.h10);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "7":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Fishing/hunting";
                        else
                            englishString += " , " + "Fishing/hunting";
                    } else {
                        t = getString(R.string.h11);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "8":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Gardening";
                        else
                            englishString += " , " + "Gardening";
                    } else {
                        t = getString(R.string.h12);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "9":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Movies";
                        else
                            englishString += " , " + "Movies";
                    } else {
                        t = getString(R.string.h13);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "10":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Museums";
                        else
                            englishString += " , " + "Museums";
                    } else {
                        t = getString(R.string.h14);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "11":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Music and Concerts";
                        else
                            englishString += " , " + "Music and Concerts";
                    } else {
                        t = getString(R.string.h15);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "12":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Night Clubs/Dancing";
                        else
                            englishString += " , " + "Night Clubs/Dancing";
                    } else {
                        t = getString(R.string.h16);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "17":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Volunteering";
                        else
                            englishString += " , " + "Volunteering";
                    } else {
                        t = getString(R.string.h17);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "18":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Watching sports";
                        else
                            englishString += " , " + "Watching sports";
                    } else {
                        t = getString(R.string.h18);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
                case "19":
                    if(b) {
                        if (englishString.equals(""))
                            englishString += "Wine tasting";
                        else
                            englishString += " , " + "Wine tasting";
                    } else {
                        t = getString(R.string.h19);
                        if (s.equals(""))
                            s += t;
                        else
                            s += " , " + t;
                    }
                    break;
            }
        }
        if (b) {
            return englishString;
        }
        return s;
    }
    /**
     * Turns the stored English labels back into localized text: a label equal to selectedItems[i]
     * gives topic i+1, the same pairs the two-argument version uses. "Dancing , Travel", for
     * example, gives topic2 and topic15 joined by " , ". Matching is exact and case-sensitive, and
     * unknown labels are dropped.
     */
    private String getTip2Text(String t){
        String s = "";
        String splitStr [] = t.split(" , ");
        // The order of this array must match the topic resource numbering, since each index picks
        // its resource by position.
        String[] selectedItems = {"Bars/Clubs", "Dancing",  "Food/Drinks",  "Social topic", "Books",  "Careers",
                "Events/Trends", "Funny experiences", "Future Plans", "Hobbies", "Men/Women", "Movies",
                "Politics", "Community topics", "Travel"};
        for(int i=0; i < splitStr.length; i++ ){
            if(splitStr[i].equals(selectedItems[0])){
                String text = getString(R.string.topic1);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[1])){
                String text = getString(R.string.topic2);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[2])){
                String text = getString(R.string.topic3);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[3])){
                String text = getString(R.string.topic4);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[4])){
                String text = getString(R.string.topic5);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[5])){
                String text = getString(R.string.topic6);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[6])){
                String text = getString(R.string.topic7);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[7])){
                String text = getString(R.string.topic8);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[8])){
                String text = getString(R.string.topic9);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[9])){
                String text = getString(R.string.topic10);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[10])){
                String text = getString(R.string.topic11);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[11])){
                String text = getString(R.string.topic12);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[12])){
                String text = getString(R.string.topic13);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[13])){
                String text = getString(R.string.topic14);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[14])){
                String text = getString(R.string.topic15);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            }
        }
        // Logs the built display text under the tag "text123".
        Log.d("text123", s);
        return s;
    }
    /**
     * Hobby version of the one-argument getTip2Text: selectedItems[i] maps to h(i+1), so "Travel"
     * at index 9 gives h10. The topic list also has "Travel" and "Movies", but each helper checks
     * only its own list.
     */
    private String getTip5Text(String t){
        String s = "";
        String splitStr [] = t.split(" , ");
        // This order mirrors the h1 to h19 pairs in getTip5Text(String, boolean), e.g. "Playing
        // sports" at index 6 gives h7, matching code "13".
        String[] selectedItems = {"Book club", "Camping", "Coffee and Conversation", "Cooking",  "Dining out",  "Exploring new places",
                "Playing sports", "Political interests", "Shopping", "Travel", "Fishing/hunting", "Gardening", "Movies", "Museums",
                "Music and Concerts", "Night Clubs/Dancing", "Volunteering", "Watching sports", "Wine tasting"};

        for(int i=0; i < splitStr.length; i++ ){
            if(splitStr[i].equals(selectedItems[0])){
                String text = getString(R.string.h1);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[1])){
                String text = getString(R.string.h2);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[2])){
                String text = getString(R.string.h3);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[3])){
                String text = getString(R.string.h4);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[4])){
                String text = getString(R.string.h5);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[5])){
                String text = getString(R.string.h6);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[6])){
                String text = getString(R.string.h7);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[7])){
                String text = getString(R.string.h8);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[8])){
                String text = getString(R.string.h9);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[9])){
                String text = getString(R.string.h10);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[10])){
                String text = getString(R.string.h11);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[11])){
                String text = getString(R.string.h12);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[12])){
                String text = getString(R.string.h13);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[13])){
                String text = getString(R.string.h14);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[14])){
                String text = getString(R.string.h15);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[15])){
                String text = getString(R.string.h16);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[16])){
                String text = getString(R.string.h17);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[17])){
                String text = getString(R.string.h18);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            } else if(splitStr[i].equals(selectedItems[18])){
                String text = getString(R.string.h19);
                if(s.equals("")){
                    s += text;
                } else {
                    s += " , " + text;
                }
            }
        }
        Log.d("text123", s);
        return s;
    }
    /**
     * Finds the label's index in the education list; "Bachelors Degree", for example, gives 3. A
     * null tip throws in equals and the catch returns 0, as does a label that matches nothing.
     */
    private int getTip7Position(String tip){
        int returnValue = 0;
        try {
            String selectedItems[] = {"High school", "Some college", "Associates Degree",
                    "Bachelors Degree", "Graduate Degree", "PhD/Post-Doctoral"};

            // The loop doesn't stop at a match; the labels are distinct, so at most one index is
            // ever recorded.
            for (int i = 0; i < selectedItems.length; i++) {
                String text = selectedItems[i];
                if (tip.equals(text)) {
                    returnValue = i;
                }
            }
        } catch (NullPointerException | IllegalStateException ignored){

        }
        return returnValue;
    }
    /**
     * Same lookup for the chat-time spinner: "Evening" gives 2, and a null or unknown value gives
     * 0.
     */
    private int getTip9Position(String tip){
        int returnValue = 0;
        try {
            String selectedItems[] = {"Morning", "Afternoon", "Evening"};

            for (int i = 0; i < selectedItems.length; i++) {
                String text = selectedItems[i];
                if (tip.equals(text)) {
                    returnValue = i;
                }
            }
        } catch(NullPointerException | IllegalStateException ignored){}
        return returnValue;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(getActivity() != null){
            try {
                Fragment fragment = getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
                Fragment fragment1 = getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment2);
                Fragment fragment2 = getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment3);
                Fragment fragment3 = getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment4);
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.remove(fragment1);
                ft.remove(fragment2);
                ft.remove(fragment3);
                // commit schedules the removal for the manager's next pass; committing after the
                // activity has saved its state throws IllegalStateException, which the catch
                // swallows.
                ft.commit();
            }catch(IllegalStateException ignored){}
        }
    }
    /**
     * Inverse of getTip7Position: turns a spinner position into the English label that is
     * stored.
     */
    private String getTip7(int i){
        // Round trip with getTip7Position: position 3 gives "Bachelors Degree", which
        // getTip7Position maps back to 3.
        switch (i) {
            case 0:
                return "High school";
            case 1:
                return "Some college";
            case 2:
                return "Associates Degree";
            case 3:
                return "Bachelors Degree";
            case 4:
                return "Graduate Degree";
            case 5:
                return "PhD/Post-Doctoral";
            default:
                return "";
        }
    }
    /**
     * Inverse of getTip9Position for the chat-time spinner.
     */
    private String getTip9(int i){
        // Position 2 gives "Evening"; -1 or any other position outside 0 to 2 gives "".
        switch (i) {
            case 0:
                return "Morning";
            case 1:
                return "Afternoon";
            case 2:
                return "Evening";
            default:
                return "";
        }
    }
}
