/*
 * Stand-in for the Facebook SDK's AccessToken: the token of the signed-in stand-in account.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
