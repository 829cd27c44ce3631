/*
 * Stand-in for Google Play services' Tasks (Google Sign-In and Play services can't be had here):
 * makes completed tasks.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    /** A task completed with a result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    /** A task failed with an exception. */
    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<TResult>(null, exception);
    }
}
