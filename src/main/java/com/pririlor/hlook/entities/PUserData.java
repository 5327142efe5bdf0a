package com.pririlor.hlook.entities;

import com.parse.ParseUser;

/**
 * A UserData row between two users: a request, a match or a block of one type ("hilook" or
 * "hangouts"). A boolean constructor builds pagination placeholders.
 */
public class PUserData {

    private boolean isPagination;
    private String objectId;
    private PUser user1;
    private PUser user2;
    private double distanceBetween;

    public PUserData() {
    }

    public PUserData(boolean isPagination) {
        this.isPagination = isPagination;
    }

    public boolean isPagination() {
        return isPagination;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * For a request, the person who sent it.
     */
    public PUser getUser1() {
        return user1;
    }

    public void setUser1(PUser user1) {
        this.user1 = user1;
    }

    public PUser getUser2() {
        return user2;
    }

    public void setUser2(PUser user2) {
        this.user2 = user2;
    }

    /**
     * The user of the row who is not the current user.
     */
    public PUser getOtherUser() {
        ParseUser me = ParseUser.getCurrentUser();
        if (me != null && user1 != null && me.getObjectId().equals(user1.getObjectId())) {
            return user2;
        }
        return user1;
    }

    public double getDistanceBetween() {
        return distanceBetween;
    }

    public void setDistanceBetween(double distanceBetween) {
        this.distanceBetween = distanceBetween;
    }
}
