/*
 * Stand-in for the QuickBlox SDK's QBPushNotifications: push events are not delivered anywhere;
 * the in-process LocalServer records them so a test can read them.
 */
package com.quickblox.messages;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.LocalServer;
import com.quickblox.messages.model.QBEvent;

import java.util.List;

public class QBPushNotifications {

    public static void createEvent(final QBEvent event, QBEntityCallback<QBEvent> callback) {
        LocalServer.perform(() -> LocalServer.recordPush(event), callback);
    }

    /** The events sent so far in this JVM, oldest first (for tests). */
    public static List<QBEvent> getSentEvents() {
        return LocalServer.sentPushes();
    }
}
