/*
 * Robolectric tests of the profile and settings screens, photo refresh, the location service and
 * account deactivation and deletion, each opened from MainActivity's menu against a Parse backend.
 * open clicks a menu item and waits for the pushed screen. leave presses back, which saves, and
 * polls a freshly fetched copy of the user until the server holds the expected value. open expects
 * exactly one back-stack entry, so each screen must be left before the next one opens. The
 * application field is shared by the helpers that inspect started and stopped services, started
 * activities and location.
 */
package com.pririlor.hlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.SignInAccount;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.entities.UserData;
import com.pririlor.hlook.services.HLocationService;
import com.pririlor.hlook.signup.activities.LoginActivity;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

/** My profile, settings and the location service, from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest extends AppHost {

    final Application app = RuntimeEnvironment.getApplication();

    static View open(MainActivity main, int item) throws Exception {
        shadowOf(main).clickMenuItem(item);
        // Exactly one back-stack entry is expected, so open only works from the tabs screen, after
        // any earlier screen has been left.
        idleUntil(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 1
                && main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView() != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    static View dialog(MainActivity main) throws Exception {
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment") != null);
        return main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment").getView();
    }

    static void click(View screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static EditText place(MainActivity main, int id) {
        // The place autocomplete fragments live in the platform fragment manager, not the support
        // one, and their input is found by its view tag.
        return main.getFragmentManager().findFragmentById(id).getView().findViewWithTag("place_autocomplete_search_input");
    }

    static ParseUser onServer(ParseUser me) throws Exception {
        // A fresh fetch from the server, so values only put locally on me cannot hide what was
        // actually saved.
        return ParseQuery.getQuery(ParseUser.class).get(me.getObjectId());
    }

    /** Leaves the screen, which saves, and waits until the server holds the given value. */
    static ParseUser leave(MainActivity main, ParseUser me, String key, Object value) throws Exception {
        main.onBackPressed();
        // equals is type-sensitive, so the expected value's boxed type must match what the server
        // returns for that key.
        idleUntil(() -> value.equals(onServer(me).get(key)));
        return onServer(me);
    }

    /** Picasso's dispatcher hands results back in batches after 200 ms of the clock. */
    static void idleWhileLoading(Callable<Boolean> condition) throws Exception {
        idleUntil(() -> {
            // The clock advances 50 ms on each poll, so Picasso's batched results keep arriving
            // while waiting.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    static ParseUser newMe() throws Exception {
        // Four hangouts are set so that the profile's place fields have stored values; Cafe A is
        // checked later.
        return logIn(newPerson("male", "women", somewhere(), "Cafe A", "Park B", "Gym C", "Pier D"));
    }

    @Test
    public void profileChangesAreSavedAndShownAgain() throws Exception {
        ParseUser me = newMe();
        MainActivity main = startMain();
        View profile = open(main, R.id.my_profile);
        assertEquals("Nurse", text(profile, R.id.tip7));
        assertEquals("Taurus", ((Spinner) profile.findViewById(R.id.spinner6)).getSelectedItem());

        // radioButton3 sets interested_in to men, as the saved user shows.
        click(profile, R.id.radioButton3);
        ((EditText) profile.findViewById(R.id.tip1)).setText("Blues");
        ((Spinner) profile.findViewById(R.id.spinner5)).setSelection(3);
        click(profile, R.id.tip8);
        View topics = dialog(main);
        // checkBox4 and checkBox15 in the topics dialog give the text Books , Dancing, and
        // button13 closes the dialog.
        click(topics, R.id.checkBox4);
        click(topics, R.id.checkBox15);
        click(topics, R.id.button13);
        click(profile, R.id.tip9);
        View hobbies = dialog(main);
        click(hobbies, R.id.checkBox15);
        click(hobbies, R.id.checkBox20);
        click(hobbies, R.id.button13);
        assertEquals("Books , Dancing", text(profile, R.id.tip8));
        place(main, R.id.place_autocomplete_fragment3).setText("Harbour Bar");
        place(main, R.id.place_autocomplete_fragment3).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Waiting on hangout3 proves the save finished; the other fields come from the same saved
        // user.
        ParseUser saved = leave(main, me, "hangout3", "Harbour Bar");
        assertEquals("men", saved.getString("interested_in"));
        assertEquals("Cafe A", saved.getString("hangout1"));
        // Stored keys differ from view ids. The tip1 field is saved as tip3, tip8's topics as
        // tip2, tip9's hobbies as tip5, and spinner5's choice as tip7.
        JSONObject tips = new JSONObject(saved.getString("tips"));
        assertEquals("Blues", tips.getString("tip3"));
        assertEquals("Books , Dancing", tips.getString("tip2"));
        assertEquals("Playing sports , Watching sports", tips.getString("tip5"));
        assertEquals("Bachelors Degree", tips.getString("tip7"));

        profile = open(main, R.id.my_profile);
        assertTrue(((CompoundButton) profile.findViewById(R.id.radioButton3)).isChecked());
        assertEquals("Blues", text(profile, R.id.tip1));
        assertEquals("Playing sports , Watching sports", text(profile, R.id.tip9));
        assertEquals(3, ((Spinner) profile.findViewById(R.id.spinner5)).getSelectedItemPosition());
        assertEquals("Harbour Bar", place(main, R.id.place_autocomplete_fragment3).getText().toString());
        // The topics dialog checks what is shown and takes three at most.
        click(profile, R.id.tip8);
        topics = dialog(main);
        assertTrue(((CheckBox) topics.findViewById(R.id.checkBox4)).isChecked());
        assertTrue(((CheckBox) topics.findViewById(R.id.checkBox15)).isChecked());
        // checkBox3 makes a third topic, so checkBox5 is refused, stays unchecked and raises the
        // toast.
        click(topics, R.id.checkBox3);
        click(topics, R.id.checkBox5);
        assertFalse(((CheckBox) topics.findViewById(R.id.checkBox5)).isChecked());
        assertEquals("You can choose up to 3 topics", ShadowToast.getTextOfLatestToast());
        click(topics, R.id.button13);
        // The text follows checkbox order, not click order: Bars/Clubs comes first though it was
        // picked last.
        assertEquals("Bars/Clubs , Books , Dancing", text(profile, R.id.tip8));
    }

    @Test
    public void facebookUserPicksAPhotoThatIsUploadedAndShown() throws Exception {
        ParseUser me = newMe();
        // The system property hands SignInAccount an account with an id and a single photo, so the
        // picker shows one child.
        System.setProperty(SignInAccount.PROPERTY, "{\"id\":\"77\",\"photos\":[\"http://127.0.0.1:1337/public/person3.png\"]}");
        MainActivity main = startMain();
        ImageView myPhoto = main.findViewById(R.id.myPhoto);
        View profile = open(main, R.id.my_profile);
        click(profile, R.id.button14);
        ViewGroup photos = dialog(main).findViewById(R.id.photos);
        idleUntil(() -> photos.getChildCount() == 1);
        // Clearing the header photo lets the wait detect the newly loaded image rather than the
        // old one.
        myPhoto.setImageDrawable(null);
        photos.getChildAt(0).performClick();
        // image_url must point at an uploaded file and the header photo must be drawn again before
        // the check goes on.
        idleWhileLoading(() -> me.getString("image_url").contains("/files/") && myPhoto.getDrawable() != null);
        assertEquals(me.getString("image_url"), onServer(me).getString("image_url"));
        assertEquals(main.getString(R.string.image_updated), ShadowToast.getTextOfLatestToast());

        // Once the server has ended the session the upload fails: the person is told and the wait ends.
        endSessionOnServer();
        click(profile, R.id.button14);
        ViewGroup again = dialog(main).findViewById(R.id.photos);
        idleUntil(() -> again.getChildCount() == 1);
        again.getChildAt(0).performClick();
        idleWhileLoading(() -> "Your session has expired, please sign in again!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.progressBar11).getVisibility());
        // A zero result means FLAG_NOT_TOUCHABLE was cleared, so the window takes touches again.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void theWaitEndsOnEveryOtherPhotoPath() throws Exception {
        // My photo is gone from its address, and no sign-in method is stored.
        ParseUser me = newMe();
        me.put("image_url", "http://127.0.0.1:1337/public/gone.png");
        me.remove("authentication_method");
        me.save();
        MainActivity main = startMain();
        View profile = open(main, R.id.my_profile);
        Callable<Boolean> done = () -> main.findViewById(R.id.progressBar11).getVisibility() == View.GONE;
        // The stored photo address fails to load; the progress bar must hide before the button is
        // tried.
        idleWhileLoading(done);
        click(profile, R.id.button14);
        // With no sign-in method stored, the click ends without waiting, so the progress bar is
        // already gone.
        assertTrue(done.call());

        // A Twitter user who cancels Twitter's sign-in (no account chosen).
        me.put("authentication_method", "twitter");
        me.save();
        // The screen is left and opened again so that it reads the changed sign-in method.
        main.onBackPressed();
        profile = open(main, R.id.my_profile);
        idleWhileLoading(done);
        click(profile, R.id.button14);
        idleUntil(done);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void twitterUserRefreshesFromTheTwitterAddress() throws Exception {
        ParseUser me = newMe();
        me.put("authentication_method", "twitter");
        me.save();
        signInAs("tw88", "Tess", 2);
        MainActivity main = startMain();
        TextView refresh = open(main, R.id.my_profile).findViewById(R.id.button14);
        // For a Twitter user the button reads as a refresh rather than a photo picker.
        assertEquals(main.getString(R.string.refresh_photo), refresh.getText().toString());
        // No network: Picasso's downloader notes the address it is asked for and fails.
        Set<String> asked = ConcurrentHashMap.newKeySet();
        swapPicasso(new Picasso.Builder(main).downloader(new Downloader() {
            @Override
            public Response load(Request request) throws IOException {
                asked.add(request.url().toString());
                throw new IOException("no network in tests");
            }

            @Override
            public void shutdown() {
            }
        }).build()).shutdown();
        refresh.performClick();
        idleWhileLoading(() -> !asked.isEmpty() && main.findViewById(R.id.progressBar11).getVisibility() == View.GONE);
        // The only address requested is the original-size Twitter profile image built from the
        // handle tw88.
        assertEquals(Collections.singleton("https://twitter.com/tw88/profile_image?size=original"), asked);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The failed download leaves the stored image_url off Twitter.
        assertFalse(onServer(me).getString("image_url").contains("twitter"));
    }

    @Test
    public void distanceInFeetAndBackAndSwitchesAreSavedWhenLeaving() throws Exception {
        ParseUser me = newMe();
        // No unit stored: meters.
        me.remove("feet_or_meter");
        me.save();
        MainActivity main = startMain();
        View settings = open(main, R.id.settings);
        // With no unit stored, 150 m is shown.
        assertEquals("150m", text(settings, R.id.textView8));
        click(settings, R.id.switch69);
        // 150 m is about 492.1 ft and shows 492ft; switching back shows 150m again with no
        // rounding drift.
        assertEquals("492ft", text(settings, R.id.textView8));
        click(settings, R.id.switch69);
        assertEquals("150m", text(settings, R.id.textView8));
        ((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(118);
        // The meter bar reads progress plus 10: 0 gives 10m and 118 gives 128m.
        assertEquals("128m", text(settings, R.id.textView8));
        // switch2 turns notifications off and switch11 turns hangouts_visible off, as the saved
        // user shows.
        click(settings, R.id.switch2);
        click(settings, R.id.switch11);

        ParseUser saved = leave(main, me, "max_distance", 128);
        assertEquals("meter", saved.getString("feet_or_meter"));
        assertFalse(saved.getBoolean("notifications"));
        assertFalse(saved.getBoolean("hangouts_visible"));
        settings = open(main, R.id.settings);
        assertEquals("128m", text(settings, R.id.textView8));
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch2)).isChecked());
    }

    @Test
    public void feetAreConvertedAndClampedToTheLimits() throws Exception {
        ParseUser me = newMe();
        MainActivity main = startMain();
        View settings = open(main, R.id.settings);
        ((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(0);
        assertEquals("10m", text(settings, R.id.textView8));
        click(settings, R.id.switch69);
        // 10 m is about 32.8 ft and shows 33ft.
        assertEquals("33ft", text(settings, R.id.textView8));
        ((SeekBar) settings.findViewById(R.id.seekBar111)).setProgress(0);
        // 32 ft is 9.75 m, saved as 10.
        assertEquals(10, leave(main, me, "feet_or_meter", "feet").getInt("max_distance"));

        settings = open(main, R.id.settings);
        assertEquals("33ft", text(settings, R.id.textView8));
        ((SeekBar) settings.findViewById(R.id.seekBar111)).setProgress(460);
        assertEquals("492ft", text(settings, R.id.textView8));
        leave(main, me, "max_distance", 150);

        // Opening and leaving the screen in feet keeps the distance: 100 m is 328 ft and back.
        me.put("max_distance", 100);
        me.save();
        settings = open(main, R.id.settings);
        // 100 m is about 328.08 ft and shows 328ft.
        assertEquals("328ft", text(settings, R.id.textView8));
        // switch2 changes notifications, which gives leave a changed value to wait for.
        click(settings, R.id.switch2);
        assertEquals(100, leave(main, me, "notifications", false).getInt("max_distance"));
    }

    @Test
    public void hidingAdsIsOnlyForSubscribers() throws Exception {
        ParseUser me = newMe();
        MainActivity main = startMain();
        CompoundButton ads = open(main, R.id.settings).findViewById(R.id.switch3);
        ads.performClick();
        // The switch stays checked on screen while the toast appears, yet hide_ads is saved as
        // false.
        assertTrue(ads.isChecked());
        assertEquals("Hiding ads is only for super users", ShadowToast.getTextOfLatestToast());
        assertFalse(leave(main, me, "max_distance", 150).getBoolean("hide_ads"));
    }

    @Test
    public void linksOpenTheAddressOfMyCountry() throws Exception {
        ParseUser me = newMe();
        View settings = open(startMain(), R.id.settings);
        click(settings, R.id.textView35);
        // With no country set, the link opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The country is only put on the local user, not saved, and the links below still follow
        // it.
        me.put("country", "France");
        click(settings, R.id.textView35);
        click(settings, R.id.textView36);
        click(settings, R.id.textView38);
        me.put("country", "Canada");
        click(settings, R.id.textView38);
        for (String page : new String[]{"terms-of-use", "Terms-of-use-french",
                "privacy-policy-french", "Safety-tips-french"}) {
            // The four intents are taken in the order they were started and matched to the
            // expected pages in turn.
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://www.app-site.example/" + page + "/", view.getDataString());
        }
    }

    /** Android's part: runs the service the app started and lists it as running. */
    ServiceController<HLocationService> runStartedService() {
        // Binding the Play billing service is listed with the started services too.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null).reduce((a, b) -> b).get();
        // Clearing the list means the next call sees only services started after this point.
        shadowOf(app).clearStartedServices();
        assertEquals(HLocationService.class.getName(), started.getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // The service is created and started with flags 0 and start id 1.
        return Robolectric.buildService(HLocationService.class, started).create().startCommand(0, 1);
    }

    void beAt(double latitude, double longitude) {
        // Fine-location permission is granted and a last known GPS fix is set, for the service to
        // read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void visibilityStopsAndStartsTheLocationService() throws Exception {
        ParseUser me = newMe();
        MainActivity main = startMain();
        // Opening and leaving settings makes the app start the location service, which
        // runStartedService checks.
        open(main, R.id.settings);
        main.onBackPressed();
        ServiceController<HLocationService> service = runStartedService();

        // switch1 turns hilook_visible off, and saving it stops the location service.
        click(open(main, R.id.settings), R.id.switch1);
        leave(main, me, "hilook_visible", false);
        assertEquals(HLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The service is destroyed and the running list emptied, so that turning visibility on
        // starts it again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());

        // The new position is set before visibility comes back, so the restarted service stores
        // 45.5, 9.25.
        beAt(45.5, 9.25);
        click(open(main, R.id.settings), R.id.switch1);
        leave(main, me, "hilook_visible", true);
        runStartedService();
        idleUntil(() -> onServer(me).getParseGeoPoint("location").getLatitude() == 45.5);
        assertEquals(9.25, onServer(me).getParseGeoPoint("location").getLongitude(), 0);
    }

    @Test
    public void locationServiceStoresMyLocationAtStartAndEveryFiveMinutes() throws Exception {
        ParseUser me = newMe();
        beAt(10.5, 20.5);
        // Built without an intent, the service stores the location as soon as it starts.
        Robolectric.buildService(HLocationService.class).create().startCommand(0, 1);
        idleUntil(() -> onServer(me).getParseGeoPoint("location").getLatitude() == 10.5);
        assertEquals(20.5, UserData.location.getLongitude(), 0);

        beAt(11.5, 21.5);
        // Advancing the clock five minutes runs the next periodic save, which picks up the moved
        // position.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        idleUntil(() -> onServer(me).getParseGeoPoint("location").getLatitude() == 11.5);
        assertEquals(21.5, UserData.location.getLongitude(), 0);
    }

    @Test
    public void deactivatedAccountSignsInAgain() throws Exception {
        // nanoTime gives a fresh id each run.
        String id = "d" + System.nanoTime();
        ParseUser me = newMe();
        // Username and password take the facebook_ form built from the id, which signInAs with the
        // same id later uses to sign back in.
        me.setUsername("facebook_" + id);
        me.setPassword(id + "@facebook");
        me.save();
        MainActivity main = startMain();
        click(open(main, R.id.settings), R.id.button15);
        // The negative button of the confirmation deactivates the account; the activity finishes
        // and signs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> main.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        assertEquals(main.getString(R.string.account_deactivated), ShadowToast.getTextOfLatestToast());
        // Android stops the finished screen: settings start no location service for the signed-out user.
        shadowOf(app).clearStartedServices();
        leaveMain();
        assertTrue(shadowOf(app).getAllStartedServices().stream().noneMatch(
                i -> i.getComponent() != null && i.getComponent().getClassName().equals(HLocationService.class.getName())));
        // Users are private on the server: read mine by signing in, then sign out again.
        assertFalse(ParseUser.logIn("facebook_" + id, id + "@facebook").getBoolean("active"));
        ParseUser.logOut();

        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // signInAs sets the account the Facebook button will use, matching the deactivated user's
        // id.
        signInAs(id, "Dan", 1);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // A second of clock time lets the login screen finish starting before its button is
        // tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.facebookButton).performClick();
        idleUntil(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Signing in again reactivates the account on the server.
        idleUntil(() -> onServer(me).getBoolean("active"));
    }

    @Test
    public void aFailedDeleteOrDeactivateKeepsTheAccount() throws Exception {
        ParseUser me = newMe();
        MainActivity main = startMain();
        View settings = open(main, R.id.settings);
        // With the session ended, both the delete and the deactivate calls fail.
        endSessionOnServer();
        click(settings, R.id.button16);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Could not delete your account!".equals(ShadowToast.getTextOfLatestToast()));
        click(settings, R.id.button15);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> "Could not deactivate your account!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
        // Both failures leave the activity open, the progress bar hidden and the account active.
        assertEquals(View.GONE, settings.findViewById(R.id.progressBar10).getVisibility());
        assertTrue(me.getBoolean("active"));
        // A fresh logIn starts a new session, and the server still reports the account active.
        assertTrue(logIn(me.getUsername()).getBoolean("active"));
    }

    @Test
    public void deletedAccountIsGoneFromTheServer() throws Exception {
        String other = newPerson("female", "men", somewhere());
        HashMap<String, Object> params = new HashMap<>();
        // logIn(other) is used only for the objectId; newMe then signs in as me, so the request
        // below is sent by me.
        params.put("objectId", logIn(other).getObjectId());
        ParseUser me = newMe();
        ParseCloud.callFunction("hilookRequest", params);
        MainActivity main = startMain();
        click(open(main, R.id.settings), R.id.button16);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> main.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        try {
            // PASSWORD comes from AppHost; a deleted user's login fails with OBJECT_NOT_FOUND.
            ParseUser.logIn(me.getUsername(), PASSWORD);
            throw new AssertionError("still on the server");
        } catch (ParseException e) {
            assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
        }
        // The request I had sent is gone from the other person's list.
        logIn(other);
        // The map is reused, so objectId is still sent along with the new type.
        params.put("type", "hilook");
        assertEquals(0, ((HashMap<?, ?>) ParseCloud.callFunction("getRequests", params)).get("count"));
    }
}
