/*
 * Stand-in for the QuickBlox SDK's QBRTCSessionStateCallback: told when a session's state
 * changes, on the main looper.
 */
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

public interface QBRTCSessionStateCallback {

    void onStateChanged(QBRTCSession session, QBRTCTypes.QBRTCSessionState state);
}
