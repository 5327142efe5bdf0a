/*
 * Stand-in for the QuickBlox SDK's QBRTCTypes: the kind of a call and the state of a session.
 */
package com.quickblox.videochat.webrtc;

public class QBRTCTypes {

    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO,
        QB_CONFERENCE_TYPE_AUDIO
    }

    /**
     * New when created, started once the caller calls, connected once the one called answers,
     * closed once someone hangs up.
     */
    public enum QBRTCSessionState {
        QB_RTC_SESSION_NEW,
        QB_RTC_SESSION_STARTED,
        QB_RTC_SESSION_CONNECTED,
        QB_RTC_SESSION_CLOSED
    }
}
