/*
 * Plain record of a block between user1 and user2, identified by objectId. The boolean constructor
 * makes an entry that may serve as a pagination placeholder, marked by isPagination.
 */
package com.pririlor.hlook.entities;

public class PBlockedUsers {

    private boolean isPagination;
    private String objectId;
    private PUser user1;
    private PUser user2;


    public PBlockedUsers() {
    }

    /**
     * With true this makes a placeholder whose id and users stay null.
     */
    public PBlockedUsers (boolean isPagination) {
        this.isPagination = isPagination;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isPagination() {
        return isPagination;
    }

    public void setPagination(boolean pagination) {
        isPagination = pagination;
    }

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

}
