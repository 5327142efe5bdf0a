package com.pririlor.hlook.videoCalls.utils;

import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Small helpers over collections of QuickBlox users.
 */
public class CollectionsUtils {

    /** The users' ids, in the users' order. */
    public static ArrayList<Integer> getIdsSelectedOpponents(Collection<QBUser> selectedUsers) {
        ArrayList<Integer> opponentsIds = new ArrayList<>();
        for (QBUser user : selectedUsers) {
            opponentsIds.add(user.getId());
        }
        return opponentsIds;
    }
}
