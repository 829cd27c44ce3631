/*
 * Stand-in for the Facebook SDK's FacebookCallback (the Facebook SDK and its sign-in service
 * can't be had here): the outcome of a login or dialog.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    /** Called when the operation succeeded. */
    void onSuccess(RESULT result);

    /** Called when the operation was canceled. */
    void onCancel();

    /** Called when the operation failed. */
    void onError(FacebookException error);
}
