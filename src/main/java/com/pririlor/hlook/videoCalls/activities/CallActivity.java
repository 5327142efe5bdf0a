/*
 * Shows and drives one QuickBlox WebRTC call held by WebRtcSessionManager. onCreate reads the
 * shared session, fills in the name and call kind, and wires the answer and hang-up buttons. It
 * then registers for state changes and, for an outgoing call still in its new state, starts it
 * with the caller's full name in the user info. Each state change updates the label and the answer
 * button, and a closed state finishes the screen. onDestroy unregisters the callback, so the
 * session no longer calls a finished activity.
 */
package com.pririlor.hlook.videoCalls.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pririlor.hlook.R;
import com.pririlor.hlook.videoCalls.db.QbUsersDbManager;
import com.pririlor.hlook.videoCalls.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionStateCallback;

import java.util.Collections;

/**
 * The call screen for the current session of WebRtcSessionManager: the other person's name, a
 * video or audio call, its state, an answer button while an incoming call rings, and a hang-up
 * button. An outgoing call is started here.
 */
public class CallActivity extends Activity implements QBRTCSessionStateCallback {

    /**
     * Read in onCreate; when the extra is missing the call is treated as outgoing.
     */
    public static final String EXTRA_IS_INCOMING_CALL = "is_incoming_call";
    /** Sent with the call so the other side can name the caller. */
    private static final String USER_INFO_CALLER_NAME = "caller_name";

    private QBRTCSession session;
    private boolean isIncomingCall;
    private TextView stateView;
    private View answerButton;

    /**
     * Outside an activity, such as from a service, startActivity needs FLAG_ACTIVITY_NEW_TASK, so
     * the flag is added only then.
     */
    public static void start(Context context, boolean isIncomingCall) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra(EXTRA_IS_INCOMING_CALL, isIncomingCall);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is passed through the manager, not the intent, so whoever starts this screen
        // has to set it there first.
        session = WebRtcSessionManager.getInstance(this).getCurrentSession();
        if (session == null) {
            // Nothing to show: the call already ended.
            finish();
            return;
        }
        isIncomingCall = getIntent().getBooleanExtra(EXTRA_IS_INCOMING_CALL, false);
        setContentView(R.layout.activity_call);

        ((TextView) findViewById(R.id.call_opponent_name)).setText(getOtherPersonName());
        ((TextView) findViewById(R.id.call_kind)).setText(
                session.getConferenceType() == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
                        ? R.string.call_kind_video : R.string.call_kind_audio);
        stateView = findViewById(R.id.call_state);
        answerButton = findViewById(R.id.call_answer_button);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting sends no user info; the state changes that follow arrive through
                // onStateChanged.
                session.acceptCall(null);
            }
        });
        findViewById(R.id.call_hang_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        // Registered before startCall, so state changes caused by starting the call reach this
        // screen.
        session.addSessionStateCallback(this);
        // Only a session in the new state is started, so recreating this screen during a call
        // under way does not start it again; an incoming call is never started here, only
        // accepted.
        if (!isIncomingCall && session.getState() == QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_NEW) {
            QBUser me = QBChatService.getInstance().getUser();
            // Without a chat user no user info is sent, and the other side falls back to its
            // stored name or the unknown label.
            session.startCall(me == null ? null
                    : Collections.singletonMap(USER_INFO_CALLER_NAME, me.getFullName()));
        }
        // The current state is shown once by hand, since the callback fires only when the state
        // changes.
        showState(session.getState());
    }

    @Override
    protected void onDestroy() {
        // session is null when onCreate finished early, and then no callback was added.
        if (session != null) {
            session.removeSessionStateCallback(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(QBRTCSession session, QBRTCTypes.QBRTCSessionState state) {
        showState(state);
        if (state == QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CLOSED) {
            // The other side hung up.
            finish();
        }
    }

    private void hangUp() {
        // The manager's current session is cleared only if it is still this one, so a newer call
        // set there meanwhile is kept.
        session.hangUp();
        WebRtcSessionManager sessionManager = WebRtcSessionManager.getInstance(this);
        if (sessionManager.getCurrentSession() == session) {
            sessionManager.setCurrentSession(null);
        }
        finish();
    }

    private void showState(QBRTCTypes.QBRTCSessionState state) {
        int text;
        switch (state) {
            case QB_RTC_SESSION_STARTED:
                // The started state reads as incoming or calling depending on direction; any state
                // not listed, such as new, reads as connecting.
                text = isIncomingCall ? R.string.call_state_incoming : R.string.call_state_calling;
                break;
            case QB_RTC_SESSION_CONNECTED:
                text = R.string.call_state_connected;
                break;
            case QB_RTC_SESSION_CLOSED:
                text = R.string.call_state_ended;
                break;
            default:
                text = R.string.call_state_connecting;
        }
        stateView.setText(text);
        // The answer button shows only while an incoming call is in the started state; once
        // connected or closed it is hidden.
        answerButton.setVisibility(isIncomingCall && state == QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_STARTED
                ? View.VISIBLE : View.GONE);
    }

    /** The caller for an incoming call, else the first opponent, named from the stored users. */
    private String getOtherPersonName() {
        // For an outgoing call only the first opponent is named, so in a call with several
        // opponents the rest are not shown.
        Integer otherId = isIncomingCall ? session.getCallerID() : session.getOpponents().get(0);
        QBUser other = QbUsersDbManager.getInstance(this).getUserById(otherId);
        if (other != null && other.getFullName() != null) {
            return other.getFullName();
        }
        // caller_name is used only for incoming calls, because on an outgoing call it holds this
        // device's own name.
        String callerName = session.getUserInfo().get(USER_INFO_CALLER_NAME);
        if (isIncomingCall && callerName != null) {
            return callerName;
        }
        return getString(R.string.call_unknown_person);
    }
}
