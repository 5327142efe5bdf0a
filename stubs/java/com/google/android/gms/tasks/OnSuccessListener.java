/*
 * Stand-in for com.google.android.gms.tasks.OnSuccessListener from Google Play services (Tasks
 * API; taken with the location stand-in, whose served client needs the Play services app).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    /** Called on the main thread with the task's result (which may be null). */
    void onSuccess(TResult result);
}
