/*
 * Stand-in for the Facebook SDK's LoginManager. Instead of Facebook's login screen, it signs in
 * the stand-in account (SignInAccount) and answers the registered callback on the main looper;
 * with no account chosen, the sign-in is cancelled.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.SignInAccount;

import java.util.Collection;

import org.json.JSONObject;

public class LoginManager {

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final JSONObject account = SignInAccount.get();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    target.onCancel();
                } else {
                    AccessToken token = new AccessToken();
                    AccessToken.setCurrentAccessToken(token);
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
