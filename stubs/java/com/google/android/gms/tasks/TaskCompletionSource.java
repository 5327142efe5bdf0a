/*
 * Stand-in for com.google.android.gms.tasks.TaskCompletionSource from Google Play services (Tasks
 * API). The app does not call it; the location stand-in (FusedLocationProviderClient) uses it to
 * complete the Task it hands out, as the real one is used by Play services' own clients.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public TaskCompletionSource() {
    }

    public Task<TResult> getTask() {
        return task;
    }

    /** Completes the task with the result (null allowed); listeners are called on the main looper. */
    public void setResult(TResult result) {
        if (!task.complete(result)) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
