/*
 * Checks how the launcher screen starts. LoginActivity first shows SplashFragment in
 * R.id.login_container, and after one second of main-looper time LoginFragment has replaced it and
 * the Facebook button is visible.
 */
package com.pririlor.hlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pririlor.hlook.fragments.SplashFragment;
import com.pririlor.hlook.signup.activities.LoginActivity;
import com.pririlor.hlook.signup.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {

    @Test
    public void launcherShowsSplashThenLogin() {
        // setup() runs create, start and resume.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
        assertTrue(shown instanceof SplashFragment);

        // Moving the clock one second is enough for the splash to give way.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
        assertTrue(shown instanceof LoginFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebookButton).getVisibility());
    }
}
