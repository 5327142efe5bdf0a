package com.pririlor.hlook.videoCalls.utils;

import android.util.Log;

import com.pririlor.hlook.CoreApp;
import com.pririlor.hlook.R;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEvent;

import java.util.ArrayList;

/**
 * Tells the people being called about the call through a QuickBlox push event, so a phone whose
 * app is not running still learns of it.
 */
public class PushNotificationSender {

    private static final String TAG = PushNotificationSender.class.getSimpleName();

    public static void sendPushMessage(ArrayList<Integer> recipients, String senderName) {
        StringifyArrayList<Integer> userIds = new StringifyArrayList<>(recipients);
        QBEvent event = new QBEvent();
        event.setUserIds(userIds);
        event.setMessage(CoreApp.getInstance().getString(R.string.call_push_message, senderName));
        QBPushNotifications.createEvent(event, new QBEntityCallbackImpl<QBEvent>() {
            @Override
            public void onError(QBResponseException e) {
                // The call itself goes on; only the push is lost.
                Log.e(TAG, "call push not sent: " + e.getMessage());
            }
        });
    }
}
