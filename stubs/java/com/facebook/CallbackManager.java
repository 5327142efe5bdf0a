/*
 * Stand-in for the Facebook SDK's CallbackManager. The stand-in login answers at once, so nothing
 * comes back through activity results.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
