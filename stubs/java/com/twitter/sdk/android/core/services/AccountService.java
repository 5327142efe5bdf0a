/*
 * Stand-in for Twitter Kit's AccountService: verifyCredentials answers the stand-in account
 * (the "hlook.signin.account" setting, see com.facebook.SignInAccount) on the main looper. Nothing
 * reaches Twitter.
 */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.facebook.SignInAccount;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONObject;

public class AccountService {

    /**
     * The request, as far as its callers use it.
     */
    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus) {
        return new Call<User>() {
            @Override
            public void enqueue(final Callback<User> callback) {
                final JSONObject account = SignInAccount.get();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (account == null) {
                            callback.failure(new TwitterException("not signed in"));
                        } else {
                            callback.success(new Result<>(new User(account.optString("name"),
                                    account.optString("picture"))));
                        }
                    }
                });
            }
        };
    }
}
