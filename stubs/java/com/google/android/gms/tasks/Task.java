/*
 * Stand-in for com.google.android.gms.tasks.Task from Google Play services (Tasks API; taken with
 * the location stand-in, whose served client needs the Play services app). Only success is
 * modelled: a task is completed once through TaskCompletionSource.setResult, and every success
 * listener is called once with the result, always posted to the main looper (never synchronously
 * from addOnSuccessListener, even when the task is already complete), like the real asynchronous
 * API. A listener added with an Activity is skipped if that activity is destroyed by the time the
 * result is delivered (the real API drops it when the activity stops).
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Object lock = new Object();
    private boolean complete;
    private TResult result;
    private List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(null, listener);
    }

    public Task<TResult> addOnSuccessListener(final Activity activity,
                                              final OnSuccessListener<? super TResult> listener) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.isDestroyed()) {
                    return;
                }
                TResult value;
                synchronized (lock) {
                    value = result;
                }
                listener.onSuccess(value);
            }
        };
        boolean postNow;
        synchronized (lock) {
            postNow = complete;
            if (!postNow) {
                pending.add(call);
            }
        }
        if (postNow) {
            post(call);
        }
        return this;
    }

    /** Completes the task; called by TaskCompletionSource. A second completion is ignored. */
    boolean complete(TResult value) {
        List<Runnable> calls;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            calls = pending;
            pending = null;
        }
        for (Runnable call : calls) {
            post(call);
        }
        return true;
    }

    private static void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}
