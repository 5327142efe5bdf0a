/*
 * Stand-in for the QuickBlox SDK's QBEvent: a push event, its recipients and its message.
 */
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBEvent {

    private StringifyArrayList<Integer> userIds;
    private String message;

    public StringifyArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
