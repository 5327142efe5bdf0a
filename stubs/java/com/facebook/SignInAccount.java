/*
 * Part of the sign-in stand-ins (Facebook and Twitter): the account they answer with. It is
 * chosen by the system property "hlook.signin.account", a JSON object such as
 * {"id":"1001","name":"Anna","picture":"http://127.0.0.1:1337/public/person1.png",
 *  "photos":["http://127.0.0.1:1337/public/person2.png"]}, so a run or a test picks who signs in.
 * Nothing reaches the internet.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignInAccount {

    public static final String PROPERTY = "hlook.signin.account";

    /**
     * Null when no account is chosen, which the stand-ins answer as a cancelled sign-in.
     */
    public static JSONObject get() {
        String value = System.getProperty(PROPERTY);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }
}
