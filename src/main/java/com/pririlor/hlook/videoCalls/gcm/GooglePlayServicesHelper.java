package com.pririlor.hlook.videoCalls.gcm;

/**
 * The place for Google Play services checks of the video calls. Call pushes go through
 * QuickBlox (PushNotificationSender), which needs nothing from Play services here, so it holds no
 * members yet.
 */
public class GooglePlayServicesHelper {
}
