/*
 * Stand-in for the QuickBlox servers (no such class in the SDK): the in-process "server" behind
 * the QuickBlox stand-in. It keeps the users of this JVM (ids given in order), which user each
 * device is logged in to chat with (a device is the ANDROID_ID at the time of the request, see
 * Utils.generateDeviceId), and the push events sent. Requests run at once; their answers are
 * posted on the main looper, as the SDK delivers them.
 */
package com.quickblox.core.server;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.helper.Utils;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalServer {

    /** One request to the server: answers its result or throws the server's error. */
    public interface Request<T> {
        T run() throws QBResponseException;
    }

    private static final Map<Integer, QBUser> users = new LinkedHashMap<>();
    private static int nextUserId = 1;
    /** Device id -> id of the user that device is logged in to chat with. */
    private static final Map<String, Integer> chatLogins = new HashMap<>();
    private static final List<QBEvent> pushes = new ArrayList<>();

    private LocalServer() {
    }

    /** Runs the request now and posts its answer to the callback (if any) on the main looper. */
    public static <T> void perform(Request<T> request, final QBEntityCallback<T> callback) {
        try {
            final T result = request.run();
            if (callback != null) {
                post(() -> callback.onSuccess(result, new Bundle()));
            }
        } catch (final QBResponseException e) {
            if (callback != null) {
                post(() -> callback.onError(e));
            }
        }
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The device making the current request: ANDROID_ID of the context given to QBSettings. */
    public static String currentDeviceId() {
        Context context = QBSettings.getInstance().getContext();
        return context == null ? "unknown-device" : Utils.generateDeviceId(context);
    }

    public static synchronized QBUser signUp(QBUser user) throws QBResponseException {
        checkSettings();
        if (TextUtils.isEmpty(user.getLogin()) || TextUtils.isEmpty(user.getPassword())) {
            throw new QBResponseException(422, "login and password are required");
        }
        for (QBUser existing : users.values()) {
            if (existing.getLogin().equals(user.getLogin())) {
                throw new QBResponseException(422, "login has already been taken");
            }
        }
        QBUser stored = new QBUser(user);
        stored.setId(nextUserId++);
        users.put(stored.getId(), stored);
        return answer(stored);
    }

    /** Finds the user by login (or by id when no login is given) and checks the password. */
    public static synchronized QBUser signIn(QBUser user) throws QBResponseException {
        checkSettings();
        return answer(authenticate(user));
    }

    public static synchronized Void deleteUser(int id) throws QBResponseException {
        checkSettings();
        if (users.remove(id) == null) {
            throw new QBResponseException(404, "Entity you are looking for was not found.");
        }
        // A deleted account loses its chat connections.
        chatLogins.values().removeIf(loggedInId -> loggedInId == id);
        return null;
    }

    /** The users having at least one of the tags, in the order they signed up. */
    public static synchronized ArrayList<QBUser> usersByTags(Collection<String> tags)
            throws QBResponseException {
        checkSettings();
        ArrayList<QBUser> found = new ArrayList<>();
        for (QBUser user : users.values()) {
            StringifyArrayList<String> userTags = user.getTags();
            if (userTags == null) {
                continue;
            }
            for (String tag : tags) {
                if (tag != null && userTags.contains(tag)) {
                    found.add(answer(user));
                    break;
                }
            }
        }
        return found;
    }

    /** Logs the current device in to chat as the user (checked like a sign-in). */
    public static synchronized Void chatLogin(QBUser user) throws QBResponseException {
        checkSettings();
        QBUser stored = authenticate(user);
        chatLogins.put(currentDeviceId(), stored.getId());
        return null;
    }

    /** The user the current device is logged in to chat with, or null. */
    public static synchronized QBUser chatUser() {
        Integer id = chatLogins.get(currentDeviceId());
        QBUser user = id == null ? null : users.get(id);
        return user == null ? null : answer(user);
    }

    /** Whether some device in this process is logged in to chat as that user. */
    public static synchronized boolean isInChat(Integer userId) {
        return userId != null && chatLogins.containsValue(userId);
    }

    public static synchronized QBEvent recordPush(QBEvent event) throws QBResponseException {
        checkSettings();
        pushes.add(event);
        return event;
    }

    public static synchronized List<QBEvent> sentPushes() {
        return new ArrayList<>(pushes);
    }

    /** Forgets all users, chat logins and pushes (for tests sharing one JVM). */
    public static synchronized void reset() {
        users.clear();
        nextUserId = 1;
        chatLogins.clear();
        pushes.clear();
    }

    private static QBUser authenticate(QBUser user) throws QBResponseException {
        QBUser stored = null;
        if (!TextUtils.isEmpty(user.getLogin())) {
            for (QBUser existing : users.values()) {
                if (existing.getLogin().equals(user.getLogin())) {
                    stored = existing;
                }
            }
        } else if (user.getId() != null) {
            stored = users.get(user.getId());
        }
        if (stored == null || !TextUtils.equals(stored.getPassword(), user.getPassword())) {
            throw new QBResponseException(401, "Unauthorized");
        }
        return stored;
    }

    private static void checkSettings() throws QBResponseException {
        if (!QBSettings.getInstance().isInitialized()) {
            throw new QBResponseException(401, "Unauthorized: QBSettings.init was not called");
        }
    }

    /** What the server sends back for a user: a copy without the password. */
    private static QBUser answer(QBUser stored) {
        QBUser copy = new QBUser(stored);
        copy.setPassword(null);
        return copy;
    }
}
