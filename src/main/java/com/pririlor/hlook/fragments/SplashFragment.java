/*
 * Shows a splash layout and then replaces itself with the login screen in R.id.login_container,
 * either after a one-second delay or at once when UserData.showSplash is false. Skipping the delay
 * resets that flag, so the next time the splash is shown again, and onDestroy cancels a pending
 * delayed switch.
 */
package com.pririlor.hlook.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.UserData;
import com.pririlor.hlook.signup.fragments.LoginFragment;

public class SplashFragment extends Fragment {
    /**
     * Delay in milliseconds before moving on to the login screen.
     */
    private static int SPLASH_TIME_OUT = 1000;
    Handler handler;
    Runnable runnable;
    /**
     * Cleared when moving on at once, since no delayed callback was posted then.
     */
    boolean removeCallbacksOnDestroy = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.pririlor.hlook.R.layout.fragment_splash, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // show the splash with a delay only when requested, otherwise go on right away
        if (UserData.showSplash) {
            handler = new Handler();

            runnable = new Runnable() {
                @Override
                public void run() {
                    goToNextFragment();
                }
            };

            handler.postDelayed(runnable, SPLASH_TIME_OUT);
        } else {
            removeCallbacksOnDestroy = false;
            goToNextFragment();
            // Reset so the skip applies to this one showing only.
            UserData.showSplash = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is made in onResume, which may not have run.
        if (removeCallbacksOnDestroy && handler != null) {
            handler.removeCallbacks(runnable);
        }

    }

    private void goToNextFragment() {
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.login_container, new LoginFragment());
            ft.remove(SplashFragment.this);
            ft.commit();
        } catch (NullPointerException e) {

        } catch (IllegalStateException e) {

        }

    }
}
