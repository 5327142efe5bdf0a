/*
 * Stand-in for the QuickBlox SDK's QBRTCSession: one call (id, caller, opponents, conference
 * type, state and the caller's user info) with no media. Both sides of a call in this process
 * hold the same session object.
 */
package com.quickblox.videochat.webrtc;

import com.quickblox.core.server.LocalServer;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionStateCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBRTCSession {

    private final QBRTCClient client;
    private final String sessionId;
    private final Integer callerId;
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private final List<QBRTCSessionStateCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    private QBRTCTypes.QBRTCSessionState state = QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_NEW;
    private Map<String, String> userInfo = Collections.emptyMap();

    QBRTCSession(QBRTCClient client, String sessionId, Integer callerId, List<Integer> opponents,
                 QBRTCTypes.QBConferenceType conferenceType) {
        this.client = client;
        this.sessionId = sessionId;
        this.callerId = callerId;
        this.opponents = Collections.unmodifiableList(new ArrayList<>(opponents));
        this.conferenceType = conferenceType;
    }

    public String getSessionID() {
        return sessionId;
    }

    public Integer getCallerID() {
        return callerId;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    public synchronized QBRTCTypes.QBRTCSessionState getState() {
        return state;
    }

    /** What the caller sent with startCall (empty before). */
    public synchronized Map<String, String> getUserInfo() {
        return userInfo;
    }

    /** The caller calls the opponents; only a new session starts. */
    public void startCall(Map<String, String> userInfo) {
        synchronized (this) {
            if (state != QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_NEW) {
                return;
            }
            this.userInfo = userInfo == null
                    ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(userInfo));
            state = QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_STARTED;
        }
        notifyState(QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_STARTED);
        client.onSessionStarted(this);
    }

    /**
     * The one called answers: only a started session connects. The answer's user info would go
     * to the caller with the media, which the stand-in has none of.
     */
    public void acceptCall(Map<String, String> userInfo) {
        synchronized (this) {
            if (state != QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_STARTED) {
                return;
            }
            state = QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CONNECTED;
        }
        notifyState(QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CONNECTED);
    }

    /** Ends the session for everyone; a closed session stays closed. */
    public void hangUp() {
        synchronized (this) {
            if (state == QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CLOSED) {
                return;
            }
            state = QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CLOSED;
        }
        notifyState(QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CLOSED);
        client.onSessionClosed(this);
    }

    public void addSessionStateCallback(QBRTCSessionStateCallback callback) {
        if (!stateCallbacks.contains(callback)) {
            stateCallbacks.add(callback);
        }
    }

    public void removeSessionStateCallback(QBRTCSessionStateCallback callback) {
        stateCallbacks.remove(callback);
    }

    private void notifyState(final QBRTCTypes.QBRTCSessionState newState) {
        LocalServer.post(() -> {
            for (QBRTCSessionStateCallback callback : stateCallbacks) {
                callback.onStateChanged(this, newState);
            }
        });
    }
}
