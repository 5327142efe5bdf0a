/*
 * Stand-in for Twitter Kit's TwitterAuthClient. Instead of Twitter's authorization screen, it
 * signs in the stand-in account (the "hlook.signin.account" setting, see
 * com.facebook.SignInAccount) and answers on the main looper; with no account chosen, it fails.
 * Nothing comes back through activity results.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.SignInAccount;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONObject;

public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final JSONObject account = SignInAccount.get();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.failure(new TwitterException("authorization cancelled"));
                } else {
                    callback.success(new Result<>(new TwitterSession(account.optString("id"))));
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
