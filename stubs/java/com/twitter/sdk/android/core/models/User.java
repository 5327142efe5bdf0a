/*
 * Stand-in for Twitter Kit's User model, with the fields the app reads.
 */
package com.twitter.sdk.android.core.models;

public class User {

    public final String screenName;
    public final String name;
    public final String profileImageUrl;

    public User(String screenName, String name, String profileImageUrl) {
        this.screenName = screenName;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }
}
