/*
 * Signs a person in through Facebook or Twitter, then either into the matching Parse account or
 * into the first sign-up step. A button click disables both buttons and shows the progress bar.
 * The network's callback then fetches the profile: a Graph "me" request for Facebook,
 * verifyCredentials for Twitter. Each route passes an id, name and picture into signIn, which
 * builds the Parse credentials from them. Each failure or cancel path shown calls stopProgressBar,
 * so the buttons work again. The radio buttons and date picker are read only when sign-up starts,
 * so their values at that moment are what gets passed on.
 */
package com.pririlor.hlook.signup.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.utils.ParseErrors;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * The login screen. Facebook or Twitter tells who the person is; an existing account then logs in
 * to Parse and MainActivity opens, while an unknown one starts sign-up at NewAccountFragment3 with
 * the arguments the later steps read. Gender, interest and birthdate come from this screen.
 */
public class LoginFragment extends Fragment {

    /**
     * Checked sends "male" as the gender; unchecked sends "female".
     */
    RadioButton male;
    /**
     * Checked sends "men" as interestedIn; unchecked sends "women".
     */
    RadioButton likesMen;
    DatePicker birthdate;
    Button facebookButton;
    Button twitterButton;
    ProgressBar progressBar;
    /**
     * Created anew on each onCreateView and registered with the shared LoginManager, so the newest
     * view's callback is the one in use.
     */
    CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        getActivity().setTitle(getString(R.string.app_name));
        male = view.findViewById(R.id.male);
        likesMen = view.findViewById(R.id.likesMen);
        birthdate = view.findViewById(R.id.birthdate);
        progressBar = view.findViewById(R.id.progressBar);
        facebookButton = view.findViewById(R.id.facebookButton);
        twitterButton = view.findViewById(R.id.twitterButton);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success here is only the Facebook login; the progress bar stays on until the
                // profile request and the Parse login finish.
                getFacebookProfile(loginResult);
            }

            @Override
            public void onCancel() {
                // A cancelled login just re-enables the buttons, with no message.
                stopProgressBar();
            }

            @Override
            public void onError(FacebookException error) {
                stopProgressBar();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProgressBar();
                // Only the public profile is asked for, which is enough for the id, name and
                // picture fields requested in getFacebookProfile.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Arrays.asList("public_profile"));
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProgressBar();
                twitterLogin();
            }
        });

        // A person who is still signed in goes straight on.
        if (ParseUser.getCurrentUser() != null) {
            // goToMain finishes the activity, but the view is still returned so onCreateView
            // completes normally.
            goToMain();
        }
        return view;
    }

    private void getFacebookProfile(LoginResult loginResult) {
        // The callback runs once the asynchronous request answers, off the click that started it,
        // so the progress bar is still showing.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the request gave no profile, so the buttons come back
                // without signing in.
                if (object == null) {
                    stopProgressBar();
                    return;
                }
                // The picture arrives nested as picture.data.url because of the
                // picture.type(large) field requested below.
                String picture = object.optJSONObject("picture").optJSONObject("data").optString("url");
                signIn("facebook", object.optString("id"), object.optString("name"), picture);
            }
        });
        Bundle parameters = new Bundle();
        // Without this fields list the answer would not carry the name and picture used above.
        parameters.putString("fields", "id,name,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void twitterLogin() {
        // Twitter needs two calls: authorize gives a session, and verifyCredentials then gives the
        // account's display name and picture.
        new TwitterAuthClient().authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> session) {
                Twitter.getApiClient().getAccountService().verifyCredentials(true, false)
                        .enqueue(new Callback<User>() {
                            @Override
                            public void success(Result<User> user) {
                                // For Twitter the id passed on is the screen name from the
                                // session; the name and picture come from the verified account.
                                signIn("twitter", session.data.getUserName(), user.data.name, user.data.profileImageUrl);
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                stopProgressBar();
                            }
                        });
            }

            @Override
            public void failure(TwitterException exception) {
                stopProgressBar();
            }
        });
    }

    /**
     * The account's id on the network is its username; an unknown one gets error 101 and starts
     * sign-up.
     */
    private void signIn(final String method, final String id, final String name, final String imageUrl) {
        // Each network account maps to one fixed Parse user: for method "twitter" and id "abc" the
        // username is "twitter_abc" and the password "abc@twitter". The same pair goes to sign-up,
        // so signIn rebuilds it identically on later logins.
        final String username = method + "_" + id;
        final String password = id + "@" + method;
        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null) {
                    // The user is marked active and logged in with the current time; the save runs
                    // in the background and MainActivity opens without waiting for it.
                    user.put("active", true);
                    user.put("login", true);
                    user.put("last_login", new Date());
                    user.saveInBackground();
                    goToMain();
                } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    // An unknown username is not shown as an error: the buttons come back and
                    // sign-up begins with the same credentials.
                    stopProgressBar();
                    startSignUp(username, password, name, imageUrl, method);
                } else {
                    stopProgressBar();
                    ParseErrors.showError(getActivity(), e);
                }
            }
        });
    }

    private void startSignUp(String username, String password, String name, String imageUrl, String method) {
        // clear() resets every field, time of day included, so the birthdate is midnight of the
        // chosen day in the device time zone; DatePicker months start at 0 like Calendar's, so
        // getMonth passes through unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(birthdate.getYear(), birthdate.getMonth(), birthdate.getDayOfMonth());

        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("password", password);
        bundle.putString("name", name);
        bundle.putString("gender", male.isChecked() ? "male" : "female");
        bundle.putString("interestedIn", likesMen.isChecked() ? "men" : "women");
        // Stored as a Serializable Date, so the reader has to fetch it with getSerializable.
        bundle.putSerializable("birthdate", calendar.getTime());
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("authenticationMethod", method);

        NewAccountFragment3 fragment = new NewAccountFragment3();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        // On the back stack, so Back returns to this login screen instead of leaving the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void goToMain() {
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Finishing LoginActivity means Back from MainActivity does not return to the login
        // screen.
        getActivity().finish();
    }

    private void startProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // Disabling both buttons while a login runs keeps a second click from starting another
        // login until stopProgressBar or goToMain ends it.
        facebookButton.setEnabled(false);
        twitterButton.setEnabled(false);
    }

    private void stopProgressBar() {
        progressBar.setVisibility(View.GONE);
        facebookButton.setEnabled(true);
        twitterButton.setEnabled(true);
    }
}
