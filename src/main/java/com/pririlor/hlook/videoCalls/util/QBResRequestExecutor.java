package com.pririlor.hlook.videoCalls.util;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The QuickBlox user requests of the video calls. All are asynchronous: the callbacks come on the
 * main looper.
 */
public class QBResRequestExecutor {

    /** Fails with HTTP 422 when the login is already taken. */
    public void signUpNewUser(QBUser newQbUser, QBEntityCallback<QBUser> callback) {
        QBUsers.signUp(newQbUser, callback);
    }

    /** Signs in with the user's login and password. */
    public void signInUser(QBUser currentQbUser, QBEntityCallback<QBUser> callback) {
        QBUsers.signIn(currentQbUser, callback);
    }

    public void deleteCurrentUser(int currentQbUserID, QBEntityCallback<Void> callback) {
        QBUsers.deleteUser(currentQbUserID, callback);
    }

    /** The users tagged with the tag (a chat room's name). */
    public void loadUsersByTag(String tag, QBEntityCallback<ArrayList<QBUser>> callback) {
        QBUsers.getUsersByTags(Collections.singletonList(tag), callback);
    }
}
