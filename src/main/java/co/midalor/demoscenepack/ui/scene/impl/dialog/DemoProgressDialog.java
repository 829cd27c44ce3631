package co.midalor.demoscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;

/**
 * The demo scene pack's progress display: a small dialog with a spinner and the message over the
 * SDK's current Activity. It is modal; the Back key cancels it only when the operation shown can
 * be canceled. Every call may come from any thread; the dialog is handled on the main thread.
 */
public class DemoProgressDialog implements RaveProgressDisplay {

    private static final String TAG = "DemoProgressDialog";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private TextView messageView;

    /**
     * Makes this the SDK's progress display ({@link MidaLor#getProgress()}).
     *
     * @param context the application context
     */
    public static void initializeProgressDialog(Context context) {
        MidaLor.setProgressDisplay(new DemoProgressDialog());
    }

    @Override
    public void show(final CharSequence message, final CancelHandler cancelHandler) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
                Activity activity = MidaLor.getManager().getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    RaveLog.w(TAG, "No activity to show the progress over: " + message);
                    return;
                }
                BuildingResult<LinearLayout> result = new Builder().build(activity);
                messageView = ((ITextViewContainer) result.view).getTextView();
                setMessageText(message);

                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(result.view);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(cancelHandler != null);
                if (cancelHandler != null) {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            cancelHandler.onCancel();
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    @Override
    public void setMessage(final CharSequence message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setMessageText(message);
            }
        });
    }

    @Override
    public void dismiss() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });
    }

    private void setMessageText(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    private void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            messageView = null;
        }
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Builds the progress panel, also usable in scenes as the "progress-widget" element: a spinner
     * and a message label on a dark rounded panel. The text attributes ("text", "font",
     * "textColor") act on the label.
     */
    public static class Builder extends AbsPConcreteViewBuilder<LinearLayout> {

        private static final int PANEL_COLOR = 0xee263238;

        @Override
        protected LinearLayout createNewView(Context context) {
            return new ProgressPanel(context);
        }

        /**
         * The panel look goes on before the attributes, because the build resets background and
         * padding after the view is made; "backgroundColor" and "padding" still win.
         */
        @Override
        public void applyAttributes(BuildingResult<LinearLayout> result) {
            if (result != null && result.view != null) {
                GradientDrawable panel = new GradientDrawable();
                panel.setColor(PANEL_COLOR);
                panel.setCornerRadius(dip(result.view, 8));
                result.view.setBackground(panel);
                int padding = (int) dip(result.view, 16);
                result.view.setPadding(padding, padding, padding, padding);
            }
            super.applyAttributes(result);
        }

        private static float dip(View view, float value) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.getResources().getDisplayMetrics());
        }
    }

    /**
     * A spinner followed by a message label.
     */
    private static class ProgressPanel extends LinearLayout implements ITextViewContainer {

        private final TextView label;

        ProgressPanel(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminate(true);
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            addView(label, labelParams);
        }

        @Override
        public TextView getTextView() {
            return label;
        }
    }
}
