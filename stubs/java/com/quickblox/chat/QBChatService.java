/*
 * Stand-in for the QuickBlox SDK's QBChatService: the chat login of this device (the ANDROID_ID
 * at the time of the call), kept by the in-process LocalServer.
 */
package com.quickblox.chat;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.LocalServer;
import com.quickblox.users.model.QBUser;

public class QBChatService {

    private static final QBChatService instance = new QBChatService();

    public static QBChatService getInstance() {
        return instance;
    }

    /** Logs this device in as the user (its id or login, and password); 401 if they are wrong. */
    public void login(final QBUser user, QBEntityCallback<Void> callback) {
        LocalServer.perform(() -> LocalServer.chatLogin(user), callback);
    }

    public boolean isLoggedIn() {
        return LocalServer.chatUser() != null;
    }

    /** The user this device is logged in to chat with, or null. */
    public QBUser getUser() {
        return LocalServer.chatUser();
    }
}
