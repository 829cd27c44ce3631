/*
 * Collects optional dialog settings and applies them to a platform AlertDialog.Builder when
 * buildAndShow is called. Each setter stores its value and returns the builder for chaining.
 * buildAndShow passes on only the settings that were given, so the platform defaults stay in force
 * for the rest, then shows the dialog and returns it.
 */
package co.midalor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class RaveAlertDialogBuilder {
    private CharSequence title;
    private CharSequence message;
    private AlertButton positiveButton;
    private AlertButton negativeButton;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * A boxed Boolean so null can mean "not set", leaving the platform's cancelable default
     * unchanged.
     */
    private Boolean cancelable;
    private CharSequence[] items;
    /**
     * Only passed on together with items; it has no effect when items is null.
     */
    private DialogInterface.OnClickListener itemListener;

    /**
     * Keeps a button's label and click listener together until buildAndShow uses them.
     */
    private class AlertButton {
        private CharSequence text;
        private DialogInterface.OnClickListener onClickListener;

        public AlertButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
            this.text = text;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Every call makes and shows a new dialog from the stored settings, so one builder can show
     * the same dialog several times.
     */
    public AlertDialog buildAndShow(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton.text, positiveButton.onClickListener);
        }

        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton.text, negativeButton.onClickListener);
        }

        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }

        if (cancelable != null) {
            builder.setCancelable(cancelable);
        }

        if (items != null) {
            // A null itemListener is still passed when items are set.
            builder.setItems(items, itemListener);
        }

        // show both creates and displays the dialog, so the context must be able to host a window.
        return builder.show();
    }

    public RaveAlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RaveAlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
        this.items = items;
        this.itemListener = onClickListener;
        return this;
    }

    public RaveAlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public RaveAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        // Calling this again replaces the earlier negative button rather than adding a second one.
        this.negativeButton = new AlertButton(text, onClickListener);
        return this;
    }

    public RaveAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public RaveAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        this.positiveButton = new AlertButton(text, onClickListener);
        return this;
    }

    public RaveAlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }
}
