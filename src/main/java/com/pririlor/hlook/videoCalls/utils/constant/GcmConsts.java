/*
 * Holds the action name and message extra key for push events.
 */
package com.pririlor.hlook.videoCalls.utils.constant;

public interface GcmConsts {
    String ACTION_NEW_GCM_EVENT           = "new-push-event";
    String EXTRA_GCM_MESSAGE              = "message";
}
