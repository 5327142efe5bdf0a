/*
 * Runs calls between two matched people inside one Robolectric JVM. setUp makes the pair, and
 * matchAndRoom links them through the hilook cloud functions and answers a chat room id. openRoom
 * opens that room's ChatActivity as one person on one device and waits until the video button is
 * enabled. The call tests then press a call button and build the CallActivity that ChatActivity
 * starts. They switch devices to take the other side's incoming CallActivity from the application,
 * and check the screens' texts, the QuickBlox users tagged with the room and the push events sent.
 * The person called must have opened the room before the caller presses a button.
 */
package com.pririlor.hlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.pririlor.hlook.activities.ChatActivity;
import com.pririlor.hlook.utils.PUtils;
import com.pririlor.hlook.videoCalls.activities.CallActivity;
import com.pririlor.hlook.videoCalls.activities.PermissionsActivity2;
import com.pririlor.hlook.videoCalls.services.CallService;
import com.pririlor.hlook.videoCalls.utils.SharedPrefsHelper;
import com.pririlor.hlook.videoCalls.utils.WebRtcSessionManager;
import com.quickblox.core.server.LocalServer;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Calls from the chat. Two people share this JVM as two devices (ANDROID_IDs); each keeps
 * its ANDROID_ID while acting. The host runs CallService and hands ChatActivity the service's
 * login report (request code 1002), as createPendingResult gives no PendingIntent here.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends AppHost {

    /**
     * The application context shared by every device; device changes only its ANDROID_ID setting.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Usernames of the two people made in setUp, given opposite gender and interest values.
     */
    private String a, b;

    @Before
    public void setUp() throws Exception {
        // Reset before the people are made; later checks expect only this test's QuickBlox users
        // under each room tag.
        LocalServer.reset();
        a = newPerson("male", "women", somewhere());
        b = newPerson("female", "men", somewhere());
    }

    @Test
    public void videoCallFromChatIsAnsweredAndHungUp() throws Exception {
        String room = matchAndRoom(a, b);
        // The callee opens the room first, so a QuickBlox user tagged with the room exists for the
        // caller to find.
        openRoom("device-b", b, room);
        ChatActivity chatA = openRoom("device-a", a, room);
        // Both permissions are granted up front, so the video button starts the call without
        // PermissionsActivity2.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        chatA.findViewById(R.id.videoCallButton).performClick();

        CallActivity out = openCall(shadowOf(chatA).getNextStartedActivity());
        assertEquals(b, text(out, R.id.call_opponent_name));
        assertEquals("Video call", text(out, R.id.call_kind));
        assertEquals("Calling…", text(out, R.id.call_state));
        // b's QuickBlox user is the one tagged with the room id, and the first push event goes to
        // it alone.
        QBUser qbB = LocalServer.usersByTags(Collections.singletonList(room)).get(0);
        assertEquals(b, qbB.getFullName());
        assertEquals(Collections.singletonList(qbB.getId()),
                QBPushNotifications.getSentEvents().get(0).getUserIds());

        // As device-b, the incoming CallActivity is taken from the application's started
        // activities, not from a ChatActivity.
        device("device-b");
        CallActivity in = openCall(shadowOf(app).getNextStartedActivity());
        assertEquals(a, text(in, R.id.call_opponent_name));
        assertEquals("Incoming call", text(in, R.id.call_state));
        assertEquals(View.VISIBLE, in.findViewById(R.id.call_answer_button).getVisibility());
        // Only the called side shows the answer button.
        assertEquals(View.GONE, out.findViewById(R.id.call_answer_button).getVisibility());
        in.findViewById(R.id.call_answer_button).performClick();
        // Idling lets the answer reach both CallActivities before their states are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected", text(in, R.id.call_state));
        assertEquals("Connected", text(out, R.id.call_state));
        assertEquals(View.GONE, in.findViewById(R.id.call_answer_button).getVisibility());
        in.findViewById(R.id.call_hang_up_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(in.isFinishing());
        assertTrue(out.isFinishing());
        // Hanging up on one side ends both screens and clears the current session.
        assertNull(WebRtcSessionManager.getInstance(app).getCurrentSession());
    }

    @Test
    public void audioCallAsksThePermissionThenCalls() throws Exception {
        String room = matchAndRoom(a, b);
        openRoom("device-b", b, room);
        ChatActivity chatA = openRoom("device-a", a, room);
        // RECORD_AUDIO is not granted yet, so the audio button first starts PermissionsActivity2.
        chatA.findViewById(R.id.audioCallButton).performClick();

        Intent ask = shadowOf(chatA).getNextStartedActivity();
        PermissionsActivity2 permissions = Robolectric.buildActivity(PermissionsActivity2.class, ask).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant result is delivered by hand, then PermissionsActivity2's result is passed back
        // to chatA with the intent it was started for, after which chatA starts the call.
        permissions.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(chatA).receiveResult(ask, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());

        CallActivity out = openCall(shadowOf(chatA).getNextStartedActivity());
        assertEquals(b, text(out, R.id.call_opponent_name));
        assertEquals("Audio call", text(out, R.id.call_kind));
        // Exactly one push event: the audio call's.
        assertEquals(1, QBPushNotifications.getSentEvents().size());
        out.findViewById(R.id.call_hang_up_button).performClick();
        assertTrue(out.isFinishing());
        assertNull(WebRtcSessionManager.getInstance(app).getCurrentSession());
    }

    /**
     * Alone in the room, a call gives the code's toast. Then another Parse user on the same device
     * opens the room: the stored QuickBlox user is dropped, the sign-up with the device's login
     * answers 422, and the old account is signed in, deleted and signed up again for the new user.
     */
    @Test
    public void chainBranchesAloneInRoomAndParseUserChange() throws Exception {
        String room = matchAndRoom(a, b);
        ChatActivity chatA = openRoom("device-a", a, room);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Only a has opened the room, so no QuickBlox user for b carries its tag.
        chatA.findViewById(R.id.videoCallButton).performClick();
        assertEquals("Currently compatible with other Android users only!", ShadowToast.getTextOfLatestToast());
        // The refusal starts no activity.
        assertNull(shadowOf(chatA).getNextStartedActivity());
        int idA = SharedPrefsHelper.getInstance().getQbUser().getId();

        // b opens the room on device-a, where a's QuickBlox user is stored.
        openRoom("device-a", b, room);
        QBUser stored = SharedPrefsHelper.getInstance().getQbUser();
        assertEquals(b, stored.getFullName());
        assertNotEquals(idA, (int) stored.getId());
        List<QBUser> inRoom = LocalServer.usersByTags(Collections.singletonList(room));
        assertEquals(1, inRoom.size());
        // The QuickBlox login is the device's ANDROID_ID, so the account kept for the room is
        // device-a's, now under b's name.
        assertEquals("device-a", inRoom.get(0).getLogin());
        assertEquals(b, inRoom.get(0).getFullName());
    }

    /**
     * The same person opens another room: the stored QuickBlox user, tagged with the first room,
     * is made again for this one, so the call reaches this room's other person.
     */
    @Test
    public void samePersonInAnotherRoomCallsThatRoomsPerson() throws Exception {
        String c = newPerson("female", "men", somewhere());
        String first = matchAndRoom(a, b);
        String second = matchAndRoom(a, c);
        // c opens the second room first so the call has someone to reach.
        openRoom("device-c", c, second);
        // a opens the first room, then the second on the same device, so a's stored QuickBlox user
        // starts out tagged with the first.
        openRoom("device-a", a, first);
        ChatActivity chatA = openRoom("device-a", a, second);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        chatA.findViewById(R.id.videoCallButton).performClick();
        // The callee named on the new CallActivity is c, the second room's other person.
        assertEquals(c, text(openCall(shadowOf(chatA).getNextStartedActivity()), R.id.call_opponent_name));
    }

    /** Person on a device opens the room's chat; the host runs the call service and its report. */
    private ChatActivity openRoom(String device, String username, String roomId) throws Exception {
        // Device first, then Parse login, so everything this person does runs under that
        // ANDROID_ID.
        device(device);
        logIn(username);
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectId", roomId);
        // The room is fetched through getRoomById and turned by PUtils.initPRoom into the
        // room_entity extra ChatActivity is given.
        ParseObject room = ParseCloud.callFunction("getRoomById", params);
        Intent intent = new Intent(app, ChatActivity.class).putExtra("room_entity", PUtils.initPRoom(room));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The video button is disabled until the call service's login report arrives.
        assertFalse(chat.findViewById(R.id.videoCallButton).isEnabled());
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // Runs the started CallService by hand: create, then onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(CallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Hands ChatActivity the login report directly under request code 1002, with
        // EXTRA_LOGIN_RESULT true.
        shadowOf(chat).callOnActivityResult(1002, Activity.RESULT_OK,
                new Intent().putExtra(CallService.EXTRA_LOGIN_RESULT, true));
        // Waits until the report has enabled the video button.
        idleUntil(() -> chat.findViewById(R.id.videoCallButton).isEnabled());
        return chat;
    }

    /** A hilooks B, B approaches, A opens the room; answers the room's id. */
    private String matchAndRoom(String a, String b) throws Exception {
        // Each logIn switches the current Parse user; the cloud calls below run as a, then b, then
        // a again.
        String idB = logIn(b).getObjectId();
        String idA = logIn(a).getObjectId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectId", idB);
        // As a, sends the hilook to b; the answered row is what b then approaches.
        ParseObject row = ParseCloud.callFunction("hilookRequest", params);
        logIn(b);
        params.put("objectId", row.getObjectId());
        ParseCloud.callFunction("approachRequest", params);
        logIn(a);
        // params still holds objectId, now the request row's id, joined by isSuper, type and
        // userId for createChatRoom.
        params.put("isSuper", false);
        params.put("type", "hilook");
        params.put("userId", idB);
        ParseObject room = ParseCloud.callFunction("createChatRoom", params);
        return room.getObjectId();
    }

    private CallActivity openCall(Intent intent) {
        // Fails early when the started activity is not a CallActivity, e.g. when
        // PermissionsActivity2 opens instead.
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    }

    private void device(String androidId) {
        // Changes this JVM's ANDROID_ID, which is how the test switches devices.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
