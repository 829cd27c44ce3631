/*
 * Stand-in for Google Play services' OnCompleteListener (Google Sign-In and Play services can't
 * be had here): told when a Task completes.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    /** Called with the completed task. */
    void onComplete(@NonNull Task<TResult> task);
}
