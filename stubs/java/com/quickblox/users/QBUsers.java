/*
 * Stand-in for the QuickBlox SDK's QBUsers: the users API (sign up, sign in, delete, find by
 * tags) answered by the in-process LocalServer, asynchronously on the main looper.
 */
package com.quickblox.users;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.LocalServer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class QBUsers {

    /** Fails with 422 when the login is taken. */
    public static void signUp(final QBUser user, QBEntityCallback<QBUser> callback) {
        LocalServer.perform(() -> LocalServer.signUp(user), callback);
    }

    /** Fails with 401 for an unknown login or a wrong password. */
    public static void signIn(final QBUser user, QBEntityCallback<QBUser> callback) {
        LocalServer.perform(() -> LocalServer.signIn(user), callback);
    }

    /** Fails with 404 for an unknown id. */
    public static void deleteUser(final int id, QBEntityCallback<Void> callback) {
        LocalServer.perform(() -> LocalServer.deleteUser(id), callback);
    }

    public static void getUsersByTags(final Collection<String> tags,
                                      QBEntityCallback<ArrayList<QBUser>> callback) {
        LocalServer.perform(() -> LocalServer.usersByTags(tags), callback);
    }
}
