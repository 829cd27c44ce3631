/*
 * Shows SDK messages as alert dialogs on the current activity and keeps an unanswered one across
 * activity stops. Each show method builds a RaveAlertDialogBuilder and hands it to
 * registerDialogBuilderAndShow, which stores the builder and builds the dialog on the UI thread,
 * dismissing any dialog still shown. onStop dismisses the visible dialog but keeps the builder, so
 * the next onStart rebuilds it. A button press or cancel calls dialogCleared, which forgets both
 * so the dialog does not come back. onStart runs before any show method, since the dialog paths
 * read the activity field.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;

public class RaveDefaultMessageDisplay implements RaveMessageDisplay {
    /**
     * Set on each onStart and used for string lookup and UI-thread posting; later dialogs appear
     * on this activity.
     */
    private Activity activity;
    /**
     * Non-null while a dialog built here is on screen; onStop nulls it and
     * registerDialogBuilderAndShow dismisses and replaces it.
     */
    private AlertDialog currentDialog;
    /**
     * The dialog the user has not yet answered; it outlives onStop so onStart can show it again.
     */
    private RaveAlertDialogBuilder currentBuilder;

    /**
     * Clearing both fields means neither onStart nor a later show call will rebuild or dismiss the
     * answered dialog.
     */
    private void dialogCleared() {
        currentBuilder = null;
        currentDialog = null;
    }

    /** Cancelling a dialog clears it as its buttons do, so onStart does not show it again. */
    private final DialogInterface.OnCancelListener clearOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialogCleared();
        }
    };

    /**
     * The builder is stored before posting, so a stop before the user answers still leaves it for
     * onStart to rebuild.
     */
    private void registerDialogBuilderAndShow(final RaveAlertDialogBuilder builder) {
        currentBuilder = builder;

        // currentDialog is set only when the posted runnable runs, not when this method returns,
        // so the visible dialog, also one an earlier runnable showed in the meantime, is dismissed
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                currentDialog = builder.buildAndShow(activity);
            }
        });

    }

    @Override
    public void onStart(final Activity activity) {
        this.activity = activity;
        // Rebuilds only when a builder is pending and no dialog is shown, which is the state
        // onStop leaves.
        if(currentDialog == null && currentBuilder != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentDialog = currentBuilder.buildAndShow(activity);
                }
            });
        }
    }

    @Override
    public void onStop() {
        // The builder is not cleared here, so the same dialog returns on the next onStart.
        if(currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    @Override
    public void showConfirmationMessage(CharSequence title,
            CharSequence message, final ConfirmHandler confirmHandler) {
        // A null message shows nothing; the title, message and button labels are looked up through
        // RaveAssetsContext.
        if(message != null) {
            RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
            builder.setTitle(RaveAssetsContext.getInstance().getString(activity, title));
            builder.setMessage(RaveAssetsContext.getInstance().getString(activity, message));
            // Not cancellable, so the dialog goes away only through a button; with a null
            // confirmHandler it gets no buttons.
            builder.setCancelable(false);
            CharSequence local_no = RaveAssetsContext.getInstance().getString(activity, "Cancel");
            CharSequence local_yes = RaveAssetsContext.getInstance().getString(activity, "OK");
            if(confirmHandler != null) {
                builder.setNegativeButton(local_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogCleared();
                        confirmHandler.onConfirm(false);
                    }
                });
                builder.setPositiveButton(local_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogCleared();
                        confirmHandler.onConfirm(true);
                    }
                });
            }
            registerDialogBuilderAndShow(builder);
        }
    }

    @Override
    public void showConfirmationMessage(CharSequence title,
            CharSequence message, CharSequence[] items,
            final ResponseHandler responseHandler) {

        RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
        builder.setTitle(RaveAssetsContext.getInstance().getString(activity, title));
        builder.setMessage(RaveAssetsContext.getInstance().getString(activity, message));
        // Not cancellable, so only choosing an item clears this dialog.
        builder.setCancelable(false);
        // which is the index of the chosen entry in items; for example, 1 for the second
        // entry.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogCleared();
                if(responseHandler != null) {
                    responseHandler.onResponse(which);
                }
            }
        });
        registerDialogBuilderAndShow(builder);
    }

    @Override
    public void showError(RaveException error) {
        // A null error shows nothing; the message is the exception's localized text, shown without
        // a RaveAssetsContext lookup.
        if(error != null) {
            CharSequence local_error = RaveAssetsContext.getInstance().getString(activity, "Error");
            CharSequence local_ok = RaveAssetsContext.getInstance().getString(activity, "OK");
            RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
            builder.setTitle(local_error);
            builder.setMessage(error.getLocalizedMessage());
            builder.setPositiveButton(local_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogCleared();
                }
            });
            // Cancelling also clears the stored builder, so onStart does not show this error again.
            builder.setOnCancelListener(clearOnCancel);
            registerDialogBuilderAndShow(builder);
        }
    }

    @Override
    public void showMessage(CharSequence message) {
        // prefer showing through the top scene's context if there is one
        SceneContextView topView = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
        // When the top non-dialog scene view has a scene context, the message goes there and this
        // display's state is untouched; the null check on message below applies only to the
        // fallback dialog.
        if(topView != null) {
            RaveSceneContext sceneContext = topView.getSceneContext();
            if(sceneContext != null) {
                sceneContext.showMessageAlertDialog(message);
                return;
            }
        }

        if(message != null) {
            RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
            builder.setMessage(RaveAssetsContext.getInstance().getString(activity, message));
            builder.setPositiveButton(RaveAssetsContext.getInstance().getString(activity, "OK"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogCleared();
                        }
                    });
            builder.setOnCancelListener(clearOnCancel);
            registerDialogBuilderAndShow(builder);
        }
    }

    @Override
    public void showPositiveNegativeMessage(CharSequence title, CharSequence message,
            CharSequence[] items, final ResponseHandler responseHandler) {
        RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
        builder.setTitle(RaveAssetsContext.getInstance().getString(activity, title));
        builder.setMessage(RaveAssetsContext.getInstance().getString(activity, message));
        // items must hold at least two entries: items[0] labels the positive button, which answers
        // 0, and items[1] labels the negative one, which answers 1. responseHandler is called
        // without a null check.
        builder.setPositiveButton(RaveAssetsContext.getInstance().getString(activity, items[0]),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogCleared();
                        responseHandler.onResponse(0);
                    }
                });
        builder.setNegativeButton(RaveAssetsContext.getInstance().getString(activity, items[1]),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogCleared();
                        responseHandler.onResponse(1);
                    }
                });
        // Cancelling also clears the stored builder, so onStart does not show this dialog again.
        builder.setOnCancelListener(clearOnCancel);

        registerDialogBuilderAndShow(builder);

    }
}
