package com.pririlor.hlook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.SignInAccount;
import com.parse.Parse;
import com.parse.ParseUser;

import org.junit.After;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * The host's part of a run: what Android and the person at the screen would do. Each test gets a
 * new App, so Parse, which keeps its setup in statics, is taken down after each one.
 */
public abstract class AppHost {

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
}
