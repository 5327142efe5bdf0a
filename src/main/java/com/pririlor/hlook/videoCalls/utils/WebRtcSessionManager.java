package com.pririlor.hlook.videoCalls.utils;

import android.content.Context;
import android.util.Log;

import com.pririlor.hlook.videoCalls.activities.CallActivity;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

/**
 * Holds the call session of this process, and opens the call screen when a call comes in.
 * CallService registers it with the RTC client once the chat login succeeds.
 */
public class WebRtcSessionManager implements QBRTCClientSessionCallbacks {

    private static final String TAG = WebRtcSessionManager.class.getSimpleName();

    private static WebRtcSessionManager instance;

    private final Context context;
    private QBRTCSession currentSession;

    private WebRtcSessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One per application object (a test host may create several in one process). */
    public static synchronized WebRtcSessionManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WebRtcSessionManager(context);
        }
        return instance;
    }

    public QBRTCSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(QBRTCSession currentSession) {
        this.currentSession = currentSession;
    }

    /** An incoming call becomes the current session and opens the call screen. */
    @Override
    public void onReceiveNewSession(QBRTCSession session) {
        Log.d(TAG, "incoming session " + session.getSessionID());
        setCurrentSession(session);
        CallActivity.start(context, true);
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {
        if (session == currentSession) {
            setCurrentSession(null);
        }
    }
}
