/*
 * Stand-in for the Facebook SDK's AccessToken: the token of the signed-in stand-in account.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }
}
