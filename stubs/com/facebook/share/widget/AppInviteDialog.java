/*
 * Stand-in for the Facebook SDK's AppInviteDialog (the Facebook SDK and its invite service can't
 * be had here). Showing it shows nothing and reports success to the registered callback at once.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private FacebookCallback<Result> callback;

    /** Creates a dialog over an activity. */
    public AppInviteDialog(Activity activity) {
    }

    /** Sets the callback that gets the dialog's result. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /** Shows the invite; the registered callback gets a success. */
    public void show(AppInviteContent content) {
        if (callback != null) {
            callback.onSuccess(new Result());
        }
    }

    /** The result of an invite. */
    public static final class Result {
        Result() {
        }
    }
}
