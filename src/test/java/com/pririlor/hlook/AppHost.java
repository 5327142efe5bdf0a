package com.pririlor.hlook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.vending.billing.PlayBillingStandIn;
import com.facebook.SignInAccount;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.pririlor.hlook.activities.MainActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The host's part of a run: what Android, the Play store and the person at the screen would do.
 * Each test gets a new App, so Parse, which keeps its setup in statics, is taken down after each
 * one. Tests share one backend, so each places its people at a spot of its own.
 */
public abstract class AppHost {

    public static final String PASSWORD = "secret";
    private static final Random random = new Random();
    /** The last MainActivity that startMain opened, for Android's part when it is left. */
    static ActivityController<MainActivity> mainScreen;

    @After
    public void tearDownParse() throws Exception {
        System.clearProperty(SignInAccount.PROPERTY);
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
        // Its command cache may be half set up under Robolectric; drop it before taking Parse down.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        // Picasso keeps its singleton in a static too, and the next App sets a new one.
        Picasso last = swapPicasso(null);
        if (last != null) {
            last.shutdown();
        }
    }

    /**
     * Puts another Picasso in place of the app's singleton and answers the one it replaced.
     */
    public static Picasso swapPicasso(Picasso next) throws Exception {
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        Picasso last = (Picasso) picasso.get(null);
        picasso.set(null, next);
        return last;
    }

    /**
     * Idles the main looper until the condition holds, so that answers from the server arrive.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /**
     * Chooses who the Facebook and Twitter stand-ins sign in.
     */
    public static void signInAs(String id, String name, int picture) {
        System.setProperty(SignInAccount.PROPERTY, "{\"id\":\"" + id + "\",\"name\":\"" + name
                + "\",\"picture\":\"http://127.0.0.1:1337/public/person" + picture + ".png\"}");
    }

    /**
     * A spot of this test's own, far from any other test's people.
     */
    public static ParseGeoPoint somewhere() {
        return new ParseGeoPoint(random.nextDouble() * 120 - 60, random.nextDouble() * 340 - 170);
    }

    /**
     * A point the given number of meters north of another.
     */
    public static ParseGeoPoint north(ParseGeoPoint from, double meters) {
        return new ParseGeoPoint(from.getLatitude() + meters / 111195.0, from.getLongitude());
    }

    /**
     * Makes a person through the cloud signUp, as the sign-up screens end, and answers the
     * username. Hangouts are hangout1 to hangout4, as many as given.
     */
    public static String newPerson(String gender, String interestedIn, ParseGeoPoint location, String... hangouts) throws Exception {
        String username = "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", PASSWORD);
        params.put("name", username);
        params.put("gender", gender);
        params.put("interested_in", interestedIn);
        Calendar birthdate = Calendar.getInstance();
        birthdate.set(1995, Calendar.MAY, 10);
        params.put("birthdate", birthdate.getTime());
        if (location != null) {
            params.put("location", location);
        }
        params.put("tips", "{\"tip1\":\"Nurse\",\"tip2\":\"1,2\",\"tip3\":\"Jazz\",\"tip4\":\"Pasta\",\"tip5\":\"3\",\"tip6\":\"I sing\",\"tip7\":\"Some college\",\"tip8\":\"Taurus\",\"tip9\":\"Evening\"}");
        params.put("image_url", "http://127.0.0.1:1337/public/person" + (1 + random.nextInt(4)) + ".png");
        params.put("authentication_method", "facebook");
        params.put("device", "android");
        for (int i = 0; i < hangouts.length; i++) {
            params.put("hangout" + (i + 1), hangouts[i]);
        }
        ParseCloud.callFunction("signUp", params);
        return username;
    }

    public static ParseUser logIn(String username) throws Exception {
        return ParseUser.logIn(username, PASSWORD);
    }

    /**
     * Hands the app the Play billing stand-in, as the Play store would, for the billing
     * service's intent.
     */
    public static void providePlayBilling(android.os.IBinder billing) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    /**
     * Opens MainActivity for the signed-in person, with the unpaid Play billing stand-in.
     */
    public static MainActivity startMain() {
        providePlayBilling(new PlayBillingStandIn(RuntimeEnvironment.getApplication()));
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mainScreen.get();
    }

    /**
     * Android's part once the person leaves the last MainActivity or it finishes: it is paused,
     * stopped and destroyed.
     */
    public static void leaveMain() {
        mainScreen.pause().stop().destroy();
    }

    /** Idles the main looper for a while, so that answers still on their way arrive. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The person pulls the list down: the layout tells its refresh listener, as the gesture ends. */
    public static void pull(SwipeRefreshLayout list) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        list.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
    }

    /** The server ends the signed-in person's session (as when it is revoked): the app's next call fails. */
    public static void endSessionOnServer() throws Exception {
        HttpURLConnection logout = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("X-Parse-Application-Id", "hlook");
        logout.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
        logout.setDoOutput(true);
        logout.getOutputStream().close();
        if (logout.getResponseCode() != 200) fail("logout answered " + logout.getResponseCode());
    }
}
