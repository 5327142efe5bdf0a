/*
 * Drives LoginActivity through Robolectric the way a person would. It covers sign-in with a
 * Facebook or Twitter button, the sign-up fragments shown one after another in
 * R.id.login_container, the terms page and the hand-over to MainActivity, then reads the saved
 * ParseUser back to check what each screen stored. The helpers share the activity field, which
 * openLogin sets and reachMain may replace. Each click is followed by an idle of the main looper
 * so posted work runs before the next step checks. HostGeocoder answers for Geocoder, and
 * continueToTermsFrom sets its answer and the phone's last location just before the hangouts
 * screen continues.
 */
package com.pririlor.hlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.parse.ParseCloud;
import com.parse.ParseUser;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.signup.activities.LoginActivity;
import com.pririlor.hlook.signup.fragments.NewAccountFragment3;
import com.pririlor.hlook.signup.fragments.NewAccountFragment3b;
import com.pririlor.hlook.signup.fragments.NewAccountFragment3c;
import com.pririlor.hlook.signup.fragments.NewAccountFragment4;
import com.pririlor.hlook.signup.fragments.NewAccountMyHangouts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The login screen, sign-in with Facebook or Twitter, and the sign-up steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignUpTest.HostGeocoder.class)
public class SignUpTest extends AppHost {

    /** The geocoding service: answers the address the test chose. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Shared by every shadowed Geocoder; continueToTermsFrom sets it just before the click
         * that leads to the location lookup, and it keeps its value until set again.
         */
        static Address address;

        /**
         * Ignores the coordinates and max and answers a one-item list holding whatever address was
         * last set.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return Collections.singletonList(address);
        }
    }

    /**
     * The activity the helpers act on; openLogin builds it, and reachMain swaps in a second
     * LoginActivity when sign-in starts one.
     */
    private LoginActivity activity;

    @Test
    public void newPersonSignsUpThroughTheScreens() throws Exception {
        String id = uid();
        openLogin(id, "Maria Rossi", 2);
        ((RadioGroup) activity.findViewById(R.id.male).getParent()).getChildAt(1).performClick();
        activity.findViewById(R.id.likesMen).performClick();
        ((DatePicker) activity.findViewById(R.id.birthdate)).updateDate(1992, 3, 25);
        // Starts sign-in for the id given to signInAs; no account named "facebook_" plus that id
        // exists yet, and the next step awaited is NewAccountFragment3.
        activity.findViewById(R.id.facebookButton).performClick();
        step(NewAccountFragment3.class);
        fillTips3("Nurse", "Jazz", "Pasta", "I sing");
        step(NewAccountFragment3b.class);
        ((Spinner) activity.findViewById(R.id.spinner5)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.spinner7)).setSelection(2);
        click(R.id.button5);
        step(NewAccountFragment3c.class);
        // Two boxes in the tip8 dialog and two in the tip9 dialog, inside the limits of 3 and 5
        // that eachStepChecksItsAnswers checks.
        chooseInDialog(R.id.tip8, R.id.checkBox3, R.id.checkBox15);
        chooseInDialog(R.id.tip9, R.id.checkBox4, R.id.checkBox21);
        click(R.id.button5);
        step(NewAccountMyHangouts.class);
        pickHangouts("Cafe Roma", "Villa Borghese", "Trastevere", "Testaccio");
        // Coordinates 41.9, 12.5 with Italy and Rome lead to the Italian terms page, and the same
        // values are expected on the stored user below.
        assertTrue(continueToTermsFrom(41.9, 12.5, "Italy", "Rome").endsWith("Terms-of-use-italian/"));
        // The place pickers went with their step.
        for (Fragment left : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(left instanceof SupportPlaceAutocompleteFragment);
        }
        // Both boxes are checked before R.id.button6, which otherwise answers with a toast, as
        // eachStepChecksItsAnswers shows.
        click(R.id.checkBox);
        click(R.id.checkBox2);
        click(R.id.button6);
        reachMain();

        // The account is found by the username the Facebook path gives it: "facebook_" plus the
        // test's id.
        ParseUser stored = ParseUser.getQuery().whereEqualTo("username", "facebook_" + id).getFirst();
        assertEquals("Maria Rossi", stored.getString("name"));
        assertEquals("female", stored.getString("gender"));
        assertEquals("men", stored.getString("interested_in"));
        assertEquals("Rome", stored.getString("city"));
        assertEquals("Italy", stored.getString("country"));
        // Only the latitude is compared, within 1e-6 of the 41.9 the phone's location was given.
        assertEquals(41.9, stored.getParseGeoPoint("location").getLatitude(), 1e-6);
        assertEquals("Villa Borghese", stored.getString("hangout2"));
        // The tips are stored as one JSON string keyed tip1, tip2 and so on; "Nurse", typed into
        // R.id.tip7, comes back as tip1.
        JSONObject tips = new JSONObject(stored.getString("tips"));
        assertEquals("Nurse", tips.getString("tip1"));
        assertEquals("Bars/Clubs , Dancing", tips.getString("tip2"));
        assertEquals("Camping , Wine tasting", tips.getString("tip5"));
        assertEquals("Bachelors Degree", tips.getString("tip7"));
        assertEquals("Taurus", tips.getString("tip8"));
        assertEquals("Evening", tips.getString("tip9"));
        // The saved image_url must serve a JPEG, whose first two bytes are the 0xFF 0xD8
        // start-of-image marker.
        try (InputStream picture = new URL(stored.getString("image_url")).openStream()) {
            assertEquals(0xFF, picture.read());
            assertEquals(0xD8, picture.read());
        }
        // Sign-up also leaves the new account signed in as the current user.
        assertEquals(stored.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void existingPersonSignsInAgain() throws Exception {
        String id = uid();
        // Makes the account through the signUp cloud function with the username and password the
        // Twitter path for this id is expected to use, so the later click signs in instead of
        // signing up.
        makeAccount("twitter_" + id, id + "@twitter");
        ParseUser user = ParseUser.logIn("twitter_" + id, id + "@twitter");
        // Marks the account inactive and signs out, so the login screen starts with no current
        // user and the test can see sign-in set "active" back.
        user.put("active", false);
        user.save();
        ParseUser.logOut();

        openLogin(id, "Tom", 3);
        activity.findViewById(R.id.twitterButton).performClick();
        reachMain();
        ParseUser me = ParseUser.getCurrentUser();
        assertEquals("twitter_" + id, me.getUsername());
        // Polled until the server copy of the user reads "active" true again.
        idleUntil(() -> ParseUser.getQuery().get(me.getObjectId()).getBoolean("active"));
    }

    @Test
    public void eachStepChecksItsAnswers() throws Exception {
        // The username is taken with another password, so sign-in fails and sign-up begins.
        String id = uid();
        // Same username as the Facebook path for this id but password "other", so the final
        // sign-up ends with "This username is already taken".
        makeAccount("facebook_" + id, "other");
        openLogin(id, "Ann", 1);
        activity.findViewById(R.id.facebookButton).performClick();
        step(NewAccountFragment3.class);
        // The second written tip is empty, so button5 keeps this step and shows the toast.
        fillTips3("Nurse", "", "Pasta", "I sing");
        assertToast("Please fill in all the tips");
        fillTips3("Nurse", "Jazz", "Pasta", "I sing");
        step(NewAccountFragment3b.class);
        // The spinners are left untouched and the step still moves on, so their defaults are
        // accepted.
        click(R.id.button5);
        step(NewAccountFragment3c.class);
        // Only tip8 gets a choice; tip9 stays empty, so button5 gives the toast again.
        chooseInDialog(R.id.tip8, R.id.checkBox3);
        click(R.id.button5);
        assertToast("Please fill in all the tips");

        DialogFragment topics = openDialog(R.id.tip8);
        // With checkBox3 chosen earlier, checkBox6 is the fourth topic: it is refused with a toast
        // and stays unchecked.
        for (int box : new int[]{R.id.checkBox4, R.id.checkBox5, R.id.checkBox6}) {
            topics.getView().findViewById(box).performClick();
        }
        assertToast("You can choose up to 3 topics");
        assertFalse(((CheckBox) topics.getView().findViewById(R.id.checkBox6)).isChecked());
        topics.getView().findViewById(R.id.button13).performClick();
        DialogFragment hobbies = openDialog(R.id.tip9);
        // Six hobbies against a limit of five: the sixth, checkBox8, is refused.
        for (int box : new int[]{R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7, R.id.checkBox8}) {
            hobbies.getView().findViewById(box).performClick();
        }
        assertToast("You can choose up to 5 hobbies and interests");
        assertFalse(((CheckBox) hobbies.getView().findViewById(R.id.checkBox8)).isChecked());
        hobbies.getView().findViewById(R.id.button13).performClick();
        click(R.id.button5);

        step(NewAccountMyHangouts.class);
        // The fourth hangout is empty, so R.id.bb stops with a toast and the step stays.
        pickHangouts("Cafe", "Park", "Gym", "");
        click(R.id.bb);
        assertToast("Please choose all four hangouts");
        pickHangouts("Cafe", "Park", "Gym", "Library");
        // The phone knows no place: the default terms page shows.
        assertTrue(continueToTermsFrom(0, 0, null, null).endsWith("/terms-of-use/"));
        // Only the first box is checked, so button6 refuses to go on.
        click(R.id.checkBox);
        click(R.id.button6);
        assertToast("Please check both boxes to continue");
        click(R.id.checkBox2);
        click(R.id.button6);
        // makeAccount already took this username, so the final sign-up fails; the toast is awaited
        // with the clock moving, and button6 must then be enabled again for another try.
        waitWithClock(() -> "This username is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.button6).isEnabled());
    }

    private static String uid() {
        // Ten hex digits of a random UUID, e.g. 123e4567-e89b-... gives 123e4567e8, so each test's
        // usernames are unlikely to clash with earlier ones.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    private static void makeAccount(String username, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("name", username);
        // Creates the account on the server through the signUp cloud function, with the name set
        // to the username.
        ParseCloud.callFunction("signUp", params);
    }

    private void openLogin(String id, String name, int picture) {
        signInAs(id, name, picture);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One second of idle takes LoginActivity past its splash to the login fragment, as
        // StartTest checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private Fragment shown() {
        // The fragment now in the sign-up container, or null.
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    private void step(final Class<? extends Fragment> next) throws Exception {
        // Waits for the fragment to be both of the wanted class and resumed, so its views exist
        // before the test touches them.
        idleUntil(() -> next.isInstance(shown()) && shown().isResumed());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper, such as fragment changes or dialogs,
        // before the next check.
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** NewAccountFragment3's four written tips, then continue. */
    private void fillTips3(String tip1, String tip3, String tip4, String tip6) {
        // Field ids and parameter names differ: tip1 goes into R.id.tip7, tip3 into R.id.tip1 and
        // tip6 into R.id.tip10.
        type(R.id.tip7, tip1);
        type(R.id.tip1, tip3);
        type(R.id.tip4, tip4);
        type(R.id.tip10, tip6);
        click(R.id.button5);
    }

    private DialogFragment openDialog(int field) {
        click(field);
        // The dialog is looked up by the tag "Dialog Fragment" after the click's idle.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
    }

    private void chooseInDialog(int field, int... boxes) {
        DialogFragment dialog = openDialog(field);
        for (int box : boxes) {
            dialog.getView().findViewById(box).performClick();
        }
        // button13 closes the dialog; the looper is idled so the choice reaches the step before
        // the next click.
        dialog.getView().findViewById(R.id.button13).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private void pickHangouts(String... names) {
        // Expects exactly four names, one per picker in this order; an empty string is typed like
        // any other.
        int[] pickers = {R.id.place_autocomplete_fragment, R.id.place_autocomplete_fragment2,
                R.id.place_autocomplete_fragment3, R.id.place_autocomplete_fragment4};
        for (int i = 0; i < pickers.length; i++) {
            // The search text field inside each place picker is found by its view tag.
            EditText field = activity.findViewById(pickers[i]).findViewWithTag("place_autocomplete_search_input");
            field.setText(names[i]);
            // IME_ACTION_DONE submits the typed name as if the keyboard's Done key were pressed.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Continues from the hangouts with the phone at the given spot, where the geocoder finds the
     * given country and city (with no country, the phone knows no place); the terms page that
     * NewAccountFragment4 asks for (answered) then loads.
     */
    private String continueToTermsFrom(double latitude, double longitude, String country, String city) throws Exception {
        // Fine location permission is granted in every case; with a null country no address or
        // last location is set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (country != null) {
            Address address = new Address(Locale.ENGLISH);
            address.setCountryName(country);
            address.setLocality(city);
            HostGeocoder.address = address;
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
        // R.id.bb leaves the hangouts step for NewAccountFragment4.
        click(R.id.bb);
        step(NewAccountFragment4.class);
        final WebView terms = activity.findViewById(R.id.webview1);
        // Waits until the WebView has been given some URL.
        idleUntil(() -> shadowOf(terms).getLastLoadedUrl() != null);
        // Reports the page as fully loaded, progress 100, to the WebView's chrome client.
        shadowOf(terms).getWebChromeClient().onProgressChanged(terms, 100);
        // The URL loaded after R.id.imageView13 is the one returned, which callers match against
        // the Italian or default terms path.
        click(R.id.imageView13);
        return shadowOf(terms).getLastLoadedUrl();
    }

    /**
     * Waits while the clock moves on too (Picasso hands its pictures over in timed batches) and
     * garbage is collected, as on a phone, so a picture request that nothing holds is lost.
     */
    private static void waitWithClock(final Callable<Boolean> condition) throws Exception {
        // Each check advances the main looper by 50 ms and runs the garbage collector before the
        // condition is evaluated.
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            System.gc();
            return condition.call();
        });
    }

    /** After sign-up or sign-in: LoginActivity again if need be, then MainActivity. */
    private void reachMain() throws Exception {
        // Kept in its own variable because the activity field may be replaced below.
        final AppCompatActivity from = activity;
        waitWithClock(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // When sign-in first restarts LoginActivity, that activity is built from the intent and
        // idled for a second, and its own next started activity is taken instead.
        if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            activity = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The screen that began the chain must be finishing.
        assertTrue(from.isFinishing());
        // The MainActivity from startMain must stay open.
        MainActivity main = startMain();
        assertFalse(main.isFinishing());
    }
}
