/*
 * Runs a QuickBlox chat login on request and reports the outcome. start packs the user and an
 * optional PendingIntent into the intent, and onStartCommand unpacks them for loginToChat. That
 * method either skips the login for the same user already logged in or logs in asynchronously. On
 * success, onLoggedIn hands incoming sessions to WebRtcSessionManager and prepares the RTC client
 * before reporting; on failure the error is logged and reported. sendResult does nothing without a
 * PendingIntent.
 */
package com.pririlor.hlook.videoCalls.services;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.pririlor.hlook.videoCalls.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;

/**
 * Keeps this device logged in to the QuickBlox chat, which carries the call signalling, and gets
 * the RTC client ready for incoming calls (they go to WebRtcSessionManager).
 * <p>
 * When started with a PendingIntent (made with Activity.createPendingResult), the login's outcome
 * is sent through it: the activity's onActivityResult gets RESULT_OK and EXTRA_LOGIN_RESULT true,
 * or RESULT_CANCELED and EXTRA_LOGIN_RESULT false.
 */
public class CallService extends Service {

    private static final String TAG = CallService.class.getSimpleName();

    public static final String EXTRA_QB_USER = "qb_user";
    public static final String EXTRA_PENDING_INTENT = "pending_intent";
    public static final String EXTRA_LOGIN_RESULT = "login_result";

    /**
     * Starts the login with no one to tell the outcome to.
     */
    public static void start(Context context, QBUser qbUser) {
        start(context, qbUser, null);
    }

    public static void start(Context context, QBUser qbUser, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_QB_USER, qbUser);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without a user, does nothing.
        if (intent != null) {
            QBUser qbUser = (QBUser) intent.getSerializableExtra(EXTRA_QB_USER);
            PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
            if (qbUser != null) {
                loginToChat(qbUser, pendingIntent);
            }
        }
        // If the process is killed, the service is not recreated until start is called again, so
        // the login is not retried on its own.
        return START_NOT_STICKY;
    }

    /** Already logged in as this user: reports success at once. */
    private void loginToChat(QBUser qbUser, final PendingIntent pendingIntent) {
        QBChatService chatService = QBChatService.getInstance();
        // Skipping the login for the same user still re-registers the RTC listener and reports
        // success, so calling start again is harmless to the caller.
        if (chatService.isLoggedIn() && qbUser.equals(chatService.getUser())) {
            onLoggedIn(pendingIntent);
            return;
        }
        chatService.login(qbUser, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                onLoggedIn(pendingIntent);
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(TAG, "chat login failed: " + e.getMessage());
                Intent data = new Intent();
                data.putExtra(EXTRA_LOGIN_RESULT, false);
                sendResult(pendingIntent, Activity.RESULT_CANCELED, data);
            }
        });
    }

    private void onLoggedIn(PendingIntent pendingIntent) {
        QBRTCClient rtcClient = QBRTCClient.getInstance(getApplicationContext());
        // From here on, incoming sessions go to WebRtcSessionManager, the same object CallActivity
        // reads its session from.
        rtcClient.addSessionCallbacksListener(WebRtcSessionManager.getInstance(getApplicationContext()));
        rtcClient.prepareToProcessCalls();
        Intent data = new Intent();
        data.putExtra(EXTRA_LOGIN_RESULT, true);
        sendResult(pendingIntent, Activity.RESULT_OK, data);
    }

    private void sendResult(PendingIntent pendingIntent, int resultCode, Intent data) {
        if (pendingIntent == null) {
            return;
        }
        try {
            // The data is merged into the pending result, so the activity's onActivityResult
            // receives this result code and EXTRA_LOGIN_RESULT.
            pendingIntent.send(this, resultCode, data);
        } catch (PendingIntent.CanceledException e) {
            // The activity that asked is gone.
            Log.w(TAG, "login result not delivered", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
