/*
 * Stand-in for the QuickBlox SDK's QBRTCClientSessionCallbacks: told of sessions that reach this
 * process, on the main looper.
 */
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

public interface QBRTCClientSessionCallbacks {

    /** A caller started a session to a user logged in to chat here. */
    void onReceiveNewSession(QBRTCSession session);

    /** Someone hung up the session. */
    void onSessionClosed(QBRTCSession session);
}
