package com.pririlor.hlook.videoCalls.utils;

import android.Manifest;

/**
 * Constants shared by the video call classes.
 */
public class Consts {

    /** What a video call needs; an audio call needs only RECORD_AUDIO. */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
}
