package com.pririlor.hlook.entities;

import java.util.Date;

/**
 * One chat message of a room. A boolean constructor builds pagination placeholders.
 */
public class PMessage {

    private boolean isPagination;
    private String objectId;
    private PUser user;
    private String text;
    private Date date;

    public PMessage() {
    }

    public PMessage(boolean isPagination) {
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
     * The sender.
     */
    public PUser getUser() {
        return user;
    }

    public void setUser(PUser user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
