/*
 * Stand-in for Google Play services' Task (Google Sign-In and Play services can't be had here).
 * The stand-in's tasks are complete when made (see Tasks): they hold a result or an exception.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * The task's result.
     *
     * @throws X the task's exception, when it is of the given type
     * @throws RuntimeException wrapping the task's exception, when it is of another type
     */
    public <X extends Throwable> TResult getResult(@NonNull Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** Adds a listener; the task is complete, so the listener is called at once. */
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
