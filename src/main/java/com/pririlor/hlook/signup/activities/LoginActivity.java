package com.pririlor.hlook.signup.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pririlor.hlook.R;
import com.pririlor.hlook.fragments.SplashFragment;

/**
 * The launcher. It shows the splash, which hands over to LoginFragment; sign-up steps replace each
 * other in login_container.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_container, new SplashFragment())
                    .commit();
        }
    }
}
