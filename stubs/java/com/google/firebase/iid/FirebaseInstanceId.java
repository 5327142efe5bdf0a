/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId from Firebase (the served library
 * registers with Google's servers). getToken() answers a random, UUID-based token made on first
 * use and kept in a static, so it is stable for the life of the process (callers pass no Context,
 * so it is not persisted across restarts). The token reaches no push service.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Never null: "standin-" followed by a random UUID, the same on every call in this process. */
    public synchronized String getToken() {
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
        }
        return token;
    }
}
