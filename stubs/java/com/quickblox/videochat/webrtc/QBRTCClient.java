/*
 * Stand-in for the QuickBlox SDK's QBRTCClient: makes call sessions (no media) and hands a
 * started session to the registered callbacks when an opponent is logged in to chat in this
 * process (see LocalServer).
 */
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.core.server.LocalServer;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBRTCClient {

    private static QBRTCClient instance;

    private final Context appContext;
    private final List<QBRTCClientSessionCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private boolean readyForCalls;

    private QBRTCClient(Context appContext) {
        this.appContext = appContext;
    }

    /** One per application object (a test host may create several in one process). */
    public static synchronized QBRTCClient getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new QBRTCClient(appContext);
        }
        return instance;
    }

    /** Incoming sessions reach the callbacks only after this. */
    public void prepareToProcessCalls() {
        readyForCalls = true;
    }

    /** Adding the same listener twice keeps one registration. */
    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    /** The caller is the user this device is logged in to chat with (null if none). */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents,
                                                     QBRTCTypes.QBConferenceType conferenceType) {
        QBUser caller = LocalServer.chatUser();
        return new QBRTCSession(this, UUID.randomUUID().toString(),
                caller == null ? null : caller.getId(), opponents, conferenceType);
    }

    /** Signalling needs the caller in chat; the session reaches here if an opponent is too. */
    void onSessionStarted(final QBRTCSession session) {
        if (!readyForCalls || !LocalServer.isInChat(session.getCallerID())) {
            return;
        }
        boolean opponentInChat = false;
        for (Integer opponent : session.getOpponents()) {
            if (!opponent.equals(session.getCallerID()) && LocalServer.isInChat(opponent)) {
                opponentInChat = true;
            }
        }
        if (opponentInChat) {
            LocalServer.post(() -> {
                for (QBRTCClientSessionCallbacks callback : callbacks) {
                    callback.onReceiveNewSession(session);
                }
            });
        }
    }

    void onSessionClosed(final QBRTCSession session) {
        LocalServer.post(() -> {
            for (QBRTCClientSessionCallbacks callback : callbacks) {
                callback.onSessionClosed(session);
            }
        });
    }
}
