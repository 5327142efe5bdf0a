/*
 * Stand-in for Twitter Kit's Twitter entry point: hands out the API client of the stand-in.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterApiClient;

public class Twitter {

    private static final TwitterApiClient apiClient = new TwitterApiClient();

    public static TwitterApiClient getApiClient() {
        return apiClient;
    }
}
