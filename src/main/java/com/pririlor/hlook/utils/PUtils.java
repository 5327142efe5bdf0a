package com.pririlor.hlook.utils;

import android.text.format.DateUtils;

import com.parse.ParseObject;
import com.pririlor.hlook.entities.PMessage;
import com.pririlor.hlook.entities.PRoom;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.entities.PUserData;

import java.util.Date;

/**
 * Turns the Parse objects that the server answers into the app's entities.
 */
public class PUtils {

    /**
     * Works for a ParseUser too, which is a ParseObject of class _User.
     */
    public static PUser initPUser(ParseObject object) {
        PUser pUser = new PUser();
        pUser.setObjectId(object.getObjectId());
        pUser.setUsername(object.getString("username"));
        pUser.setImageUrl(object.getString("image_url"));
        pUser.setTips(object.getString("tips"));
        pUser.setAuthenticationMethod(object.getString("authentication_method"));
        pUser.setInterestedIn(object.getString("interested_in"));
        pUser.setHangouts(object.getString("hangout1"), object.getString("hangout2"),
                object.getString("hangout3"), object.getString("hangout4"));
        return pUser;
    }

    /**
     * The row's users must come included in the answer.
     */
    public static PUserData initPUserData(ParseObject object) {
        PUserData pUserData = new PUserData();
        pUserData.setObjectId(object.getObjectId());
        pUserData.setUser1(initPUser(object.getParseObject("user1")));
        pUserData.setUser2(initPUser(object.getParseObject("user2")));
        return pUserData;
    }

    /**
     * The time left runs from now to the room's "closes_at".
     */
    public static PRoom initPRoom(ParseObject object) {
        PRoom pRoom = new PRoom();
        pRoom.setObjectId(object.getObjectId());
        pRoom.setCreatedAt(object.getCreatedAt());
        pRoom.setUser1(initPUser(object.getParseObject("user1")));
        pRoom.setUser2(initPUser(object.getParseObject("user2")));
        Date closesAt = object.getDate("closes_at");
        long left = closesAt == null ? 0 : Math.max(0, closesAt.getTime() - System.currentTimeMillis());
        pRoom.setTime(left);
        pRoom.setRemainingHours((int) (left / DateUtils.HOUR_IN_MILLIS));
        pRoom.setRemainingMinutes((int) (left / DateUtils.MINUTE_IN_MILLIS % 60));
        return pRoom;
    }

    /**
     * The sender must come included in the answer.
     */
    public static PMessage initPMessage(ParseObject object) {
        PMessage pMessage = new PMessage();
        pMessage.setObjectId(object.getObjectId());
        pMessage.setUser(initPUser(object.getParseObject("user")));
        pMessage.setText(object.getString("text"));
        pMessage.setDate(object.getCreatedAt());
        return pMessage;
    }
}
