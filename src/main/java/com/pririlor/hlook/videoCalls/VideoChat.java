/*
 * Sets up a QuickBlox video-call account for the signed-in user within one chat room, and starts
 * calls from a ChatActivity. prepareToChat either reuses the user stored in SharedPrefsHelper or
 * signs up a new one, whose login is the device id and whose tag is the room name. Sign-up,
 * sign-in, deletion and user loading run as chained asynchronous callbacks on the request
 * executor. After a fresh sign-up, CallService starts with a pending result, and loginSuccess must
 * then be called to save the user and continue. Loading the room's tagged users fills
 * currentOpponentsList and tells the activity via finishedPreparingVideoCalls; only then can
 * startCall pick the opponent whose full name matches otherUserName.
 */
package com.pririlor.hlook.videoCalls;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.pririlor.hlook.App;
import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.ChatActivity;
import com.pririlor.hlook.videoCalls.activities.CallActivity;
import com.pririlor.hlook.videoCalls.activities.PermissionsActivity2;
import com.pririlor.hlook.videoCalls.db.QbUsersDbManager;
import com.pririlor.hlook.videoCalls.gcm.GooglePlayServicesHelper;
import com.pririlor.hlook.videoCalls.services.CallService;
import com.pririlor.hlook.videoCalls.util.QBResRequestExecutor;
import com.pririlor.hlook.videoCalls.utils.CollectionsUtils;
import com.pririlor.hlook.videoCalls.utils.Consts;
import com.pririlor.hlook.videoCalls.utils.PermissionsChecker;
import com.pririlor.hlook.videoCalls.utils.PushNotificationSender;
import com.pririlor.hlook.videoCalls.utils.SharedPrefsHelper;
import com.pririlor.hlook.videoCalls.utils.Toaster;
import com.pririlor.hlook.videoCalls.utils.UsersUtils;
import com.pririlor.hlook.videoCalls.utils.WebRtcSessionManager;
import com.parse.ParseUser;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.helper.Utils;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.UUID;

public class VideoChat {

    /**
     * Serves as the Android context, the source of the intent extras, and the receiver of
     * finishedPreparingVideoCalls once the room's users are loaded.
     */
    ChatActivity activity;
    private QBUser currentUser;
    protected QBResRequestExecutor requestExecutor;
    protected GooglePlayServicesHelper googlePlayServicesHelper;

    public boolean isRunForCall;
    /**
     * Holds the sign-up result between loginToChat and loginSuccess; loginSuccess reads it, so it
     * is null until a sign-up has succeeded.
     */
    private QBUser userForSave;
    public WebRtcSessionManager webRtcSessionManager;

    private QbUsersDbManager dbManager;
    SharedPrefsHelper sharedPrefsHelper;
    /**
     * The room's users other than the stored own user; null until the first successful load, and
     * replaced whenever a later load differs.
     */
    private ArrayList<QBUser> currentOpponentsList;
    public PermissionsChecker checker;
    /**
     * roomName becomes the account's only tag, and otherUserName is compared with opponents' full
     * names in startCall.
     */
    String roomName, myUserName, otherUserName;

    public VideoChat(ChatActivity activity, String roomName, String myUserName, String otherUserName){
        this.activity = activity;
        this.roomName = roomName;
        this.myUserName = myUserName;
        this.otherUserName = otherUserName;
    }

    public void prepareToChat(){
        Log.d("theprogress", "prepareToChat");
        // Pretend the device has no hardware menu key so the overflow menu is shown
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }

        requestExecutor = App.getInstance().getQbResRequestExecutor();
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        googlePlayServicesHelper = new GooglePlayServicesHelper();

        if (sharedPrefsHelper.hasQbUser()){
            // Assumes a Parse user is signed in. A different Parse username means another account
            // is using this device, and another room means the stored user carries the old room
            // tag, so the stored QuickBlox user is dropped and a fresh one is signed up.
            if (!sharedPrefsHelper.getQbUser().getFullName().equals(ParseUser.getCurrentUser().getUsername())
                    || !roomName.equals(sharedPrefsHelper.get("current_room_name"))){
                sharedPrefsHelper.removeQbUser();
                startSignUpNewUser(createUserWithEnteredData());
            }
            else {
                // The stored user still matches both name and room, so sign-up is skipped: the
                // service logs in with it and the room's users load at once.
                startLoginService(sharedPrefsHelper.getQbUser());
                chooseOtherUser();
            }
        } else {
            startSignUpNewUser(createUserWithEnteredData());
        }
    }

    private QBUser createUserWithEnteredData() {
        Log.d("theprogress", "createUserWithEnteredData");
        // String.valueOf turns a null name or room into the text "null", so the emptiness check
        // below only catches empty strings.
        return createQBUserWithCurrentData(String.valueOf(myUserName), String.valueOf(roomName));
    }

    private QBUser createQBUserWithCurrentData(String userName, String chatRoomName) {
        Log.d("theprogress", "createQBUserWithCurrentData");
        QBUser qbUser = null;
        // Returns null when either value is empty; callers pass the result straight to sign-up.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(chatRoomName)) {
            StringifyArrayList<String> userTags = new StringifyArrayList<>();
            userTags.add(chatRoomName);

            qbUser = new QBUser();
            qbUser.setFullName(userName);
            // The login comes from the device, so one device maps to one account whatever the room
            // or name.
            qbUser.setLogin(getCurrentDeviceId());
            qbUser.setPassword(getQbPassword());
            qbUser.setTags(userTags);
        }

        return qbUser;
    }

    private String getCurrentDeviceId(){
        return Utils.generateDeviceId(activity);
    }

    /**
     * This install's own random password, made once and kept with the video calls' preferences,
     * so knowing a device id is not enough to sign in as that device.
     */
    private String getQbPassword(){
        String password = (String) sharedPrefsHelper.get("qb_user_secret");
        if (password == null) {
            password = UUID.randomUUID().toString();
            sharedPrefsHelper.save("qb_user_secret", password);
        }
        return password;
    }

    private void startSignUpNewUser(final QBUser newUser) {
        Log.d("theprogress", "startSignUpNewUser");
        requestExecutor.signUpNewUser(newUser, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser result, Bundle params) {
                        Log.d("theprogress", "startSignUpNewUseronSuccess");
                        loginToChat(result);
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        Log.d("theprogress", "startSignUpNewUseronError");
                        // 422: the user already exists
                        if (e.getHttpStatusCode() == 422) {
                            // Passing true makes a successful sign-in delete that account and sign
                            // up again. Example: the room changes from "A" to "B", prepareToChat
                            // drops only the local copy, sign-up hits 422 for the same device
                            // login, and the account is recreated tagged "B".
                            signInCreatedUser(newUser, true);
                        } else {
                            Toaster.longToast(R.string.sign_up_error);
                            Toaster.longToast(e.getMessage() + e.getHttpStatusCode() + e.getErrors() + e.toString());
                        }
                    }
                }
        );
    }

    private void signInCreatedUser(final QBUser user, final boolean deleteCurrentUser) {
        Log.d("theprogress", "signInCreatedUser");
        requestExecutor.signInUser(user, new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser result, Bundle params) {
                        Log.d("theprogress", "signInCreatedUseronSuccess");
                        // The false path comes from loginSuccess and ends in loading opponents;
                        // the true path comes from a 422 on sign-up.
                        if (deleteCurrentUser) {
                            removeAllUserData(result);
                        } else {
                            chooseOtherUser();
                        }
                    }

                    @Override
                    public void onError(QBResponseException responseException) {
                        Log.d("theprogress", "signInCreatedUseronError");
                        Toaster.longToast(R.string.sign_up_error);
                    }
                }
        );
    }

    private void removeAllUserData(final QBUser user) {
        Log.d("theprogress", "removeAllUserData");
        requestExecutor.deleteCurrentUser(user.getId(),
                new QBEntityCallback<Void>() {
                    @Override
                    public void onSuccess(Void result, Bundle params) {
                        Log.d("theprogress", "removeAllUserDataonSuccess");
                        // Local user data is cleared before signing up again, so the next run does
                        // not find the deleted account stored.
                        UsersUtils.removeUserData(activity.getApplicationContext());
                        startSignUpNewUser(createUserWithEnteredData());
                    }

                    @Override
                    public void onError(QBResponseException responseException) {
                        Log.d("theprogress", "removeAllUserDataonError");
                        Toaster.longToast(R.string.sign_up_error);
                    }
                }
        );
    }

    private void loginToChat(final QBUser qbUser) {
        Log.d("theprogress", "loginToChat");
        // Sets the stored secret on the returned object, because this same object is handed to the
        // login service and later saved by saveUserData.
        qbUser.setPassword(getQbPassword());
        userForSave = qbUser;
        startLoginServiceForResult(qbUser);
    }

    protected void startLoginService(QBUser qbUser) {
        Log.d("theprogress", "startLoginService");
        Log.d("goto", "CallService");
        CallService.start(activity, qbUser);
    }

    private void startLoginServiceForResult(QBUser qbUser) {
        Log.d("theprogress", "startLoginServiceForResult");
        Intent tempIntent = new Intent(activity, CallService.class);
        // createPendingResult delivers the service's result to the activity's onActivityResult
        // under request code 1002.
        PendingIntent pendingIntent = activity.createPendingResult(1002, tempIntent, 0);
        CallService.start(activity, qbUser, pendingIntent);
    }

    private void saveUserData(QBUser qbUser) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        // The room is read from the first tag; createQBUserWithCurrentData adds only the room, so
        // this is what prepareToChat compares on the next run.
        sharedPrefsHelper.save("current_room_name", qbUser.getTags().get(0));
        sharedPrefsHelper.saveQbUser(qbUser);
    }

    /**
     * Continues the sign-up path and must follow loginToChat, since it reads userForSave; signing
     * in with false ends in chooseOtherUser.
     */
    public void loginSuccess(){
        saveUserData(userForSave);
        signInCreatedUser(userForSave, false);
    }

    private void chooseOtherUser(){
        initFields();
        startLoadUsers();
        // isRunForCall comes from initFields. When it is set and a session is already current,
        // CallActivity opens with true while users still load in the background.
        if (isRunForCall && webRtcSessionManager.getCurrentSession() != null) {
            CallActivity.start(activity, true);
        }
        checker = new PermissionsChecker(activity.getApplicationContext());
    }

    private void initFields() {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            // Without extras, isRunForCall keeps its previous value, which is false on a new
            // instance.
            isRunForCall = extras.getBoolean("isRunForCall");
        }

        currentUser = sharedPrefsHelper.getQbUser();
        dbManager = QbUsersDbManager.getInstance(activity.getApplicationContext());
        webRtcSessionManager = WebRtcSessionManager.getInstance(activity.getApplicationContext());
    }

    private void startLoadUsers() {
        String currentRoomName = (String) SharedPrefsHelper.getInstance().get("current_room_name");
        // Users are fetched by the room tag saved in saveUserData. On error nothing is done, so
        // finishedPreparingVideoCalls is not called for that attempt.
        requestExecutor.loadUsersByTag(currentRoomName, new QBEntityCallback<ArrayList<QBUser>>() {
                    @Override
                    public void onSuccess(ArrayList<QBUser> result, Bundle params) {
                        // The loaded users are saved to the local database first, because
                        // initUsersList reads them back from there.
                        dbManager.saveAllUsers(result, true);
                        initUsersList();
                    }

                    @Override
                    public void onError(QBResponseException responseException) {
                    }
                }
        );
    }

    private void initUsersList() {
        // On later loads the activity is notified only when the set of opponents has changed.
        if (currentOpponentsList != null) {
           ArrayList<QBUser> allUsers = dbManager.getAllUsers();
            allUsers.remove(sharedPrefsHelper.getQbUser());

            if (isCurrentOpponentsListActual(allUsers)) {
                return;
            }
        }
        proceedInitUsersList();
    }

    private boolean isCurrentOpponentsListActual(ArrayList<QBUser> allUsers) {
        // retainAll returns true when it removed anything, so both being false means each list
        // holds only members of the other. Example: current [A,B], loaded [A,C]: the first call
        // leaves [A] and returns true, so the result is false and the list is rebuilt. The
        // trimming of currentOpponentsList here matters only in that case, where it is replaced
        // right after.
        boolean retainedAllUsers = allUsers.retainAll(currentOpponentsList);
        boolean retainedCurrentUsers = currentOpponentsList.retainAll(allUsers);
        return !retainedAllUsers && !retainedCurrentUsers;
    }

    /**
     * Guard for callers before placing a call: when chat is not connected it shows an error,
     * starts a re-login through CallService, and returns false so the caller can stop.
     */
    public boolean isLoggedInChat() {
        if (!QBChatService.getInstance().isLoggedIn()) {
            Toaster.shortToast(R.string.dlg_signal_error);
            tryReLoginToChat();
            return false;
        }
        return true;
    }

    private void tryReLoginToChat() {
        // Without a stored user there is nothing to log in with, so no re-login is started.
        if (sharedPrefsHelper.hasQbUser()) {
            QBUser qbUser = sharedPrefsHelper.getQbUser();
            CallService.start(activity, qbUser);
        }
    }

    private void proceedInitUsersList() {
        // getAllUsers returns everyone saved under the room tag; the entry equal to the stored own
        // user is removed so only opponents remain.
        currentOpponentsList = dbManager.getAllUsers();
        currentOpponentsList.remove(sharedPrefsHelper.getQbUser());
        activity.finishedPreparingVideoCalls();
    }

    public void startPermissionsActivity(boolean checkOnlyAudio) {
        PermissionsActivity2.startActivity(activity, checkOnlyAudio, Consts.PERMISSIONS);
    }


    public void startCall(boolean isVideoCall) {
        Log.d("theprogress", "startCall");


        // currentOpponentsList is set only by proceedInitUsersList, so this is for use after the
        // activity has received finishedPreparingVideoCalls.
        if (currentOpponentsList.size() == 0) {
            Log.d("theprogress", "this person is offline");
            Toast.makeText(activity, "Currently compatible with other Android users only!",Toast.LENGTH_SHORT).show();
            return;
        }



        ArrayList<QBUser> matchedOpponents = new ArrayList<>();
        for (int i=0; i<currentOpponentsList.size(); i++) {
            Log.d("theprogress", currentOpponentsList.get(i).getFullName());
            // Opponents are matched by full name, which createQBUserWithCurrentData sets from the
            // user name; every room member with that name is added to the call.
            if (otherUserName.equals(currentOpponentsList.get(i).getFullName())) {
                matchedOpponents.add(currentOpponentsList.get(i));
            }
        }

        if (matchedOpponents.size() == 0) {
            Log.d("theprogress", "this person is offline");
            Toast.makeText(activity, "Currently compatible with other Android users only!",Toast.LENGTH_SHORT).show();
            return;
        }



        // The call is created from the matched users' ids only, not from the whole room.
        ArrayList<Integer> opponentsIds = CollectionsUtils.getIdsSelectedOpponents(matchedOpponents);
        QBRTCTypes.QBConferenceType conferenceType =
                isVideoCall
                ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
                : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
        QBRTCClient qbrtcClient = QBRTCClient.getInstance(activity.getApplicationContext());

        QBRTCSession newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(opponentsIds, conferenceType);
        // Storing the session as current is what lets CallActivity, and chooseOtherUser's check,
        // find it.
        WebRtcSessionManager.getInstance(activity).setCurrentSession(newQbRtcSession);

        // The push goes to the same ids and carries the caller's full name.
        PushNotificationSender.sendPushMessage(opponentsIds, currentUser.getFullName());
        // false here, unlike the true passed in chooseOtherUser when a session already exists.
        CallActivity.start(activity, false);

        Log.d("theprogress", "conferenceType = " + conferenceType);
    }
}
