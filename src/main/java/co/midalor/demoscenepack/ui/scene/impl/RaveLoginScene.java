/*
 * Runs the email and password login screen, its Facebook and Google login widgets, the
 * forgotten-password request and the hand-off to email sign-up. Email login goes through field
 * checks and then an asynchronous sign-in, and its result goes to notifyAboutResult. A successful
 * email or widget login goes to doPostLogin, which defers the success callback and finish()
 * through mHandler. The login listener hears once per shown view: on success, or as a cancel from
 * onDestroy, with callbackDone marking that it has been told. Typed email and password are kept in
 * static fields across pause and re-creation.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.midalor.demoscenepack.SignUpData;
import co.midalor.demoscenepack.SignUpListener;
import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.scenes.LoginSceneListener;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.google.GoogleLoginWidgetBuilder;
import co.midalor.util.logger.RaveLog;

public class RaveLoginScene extends DemoSceneContext
{
    public static final String SCENE_NAME = "Login";
    public static final String LOGIN_EMAIL_FIELD = "login-email-field";
    public static final String LOGIN_PASSWORD_FIELD = "login-password-field";

    private static final String TAG = RaveLoginScene.class.getSimpleName();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the scene; it defers the success path and the no-network dialog.
     */
    final Handler mHandler = new Handler();

    private SignUpListener signUpListener;
    private LoginSceneListener loginListener;
    /**
     * Keeps doPostLogin to one run per start, so a second success report in the same start posts
     * nothing; onStart clears it.
     */
    private boolean postLoginDone = false;
    /**
     * True once loginListener has been told of the outcome; the destroy path and both
     * scene-listener wrappers check it so no second report goes out. It is cleared each time the
     * view is created.
     */
    private boolean callbackDone = false;
    private EditText loginField;
    private EditText passwordField;
    /**
     * The email field's original hint color, read in onSceneViewCreated and used to undo the red
     * error styling on either field.
     */
    private int hintColor;

    /**
     * Static, so the typed values outlive this instance and refill the fields of the next view
     * created; onPause writes them and doPostLogin clears the password.
     */
    private static String login;
    private static String password;

    public RaveLoginScene(final Activity context)
    {
        super(context);
        // The scene refuses to open for an already authenticated user. Callers must check
        // MidaLor.isAuthenticated() first or handle the exception.
        if (MidaLor.isAuthenticated())
        {
            throw new RaveAlreadyAuthenticatedException();
        }

        addOnTapListeners();
    }

    /**
     * Marks the outcome as reported and gives loginListener the current guest status and the
     * provider name, which is null for email login, with no interruption and no error.
     */
    private void callbackSuccess(final String providerName, final boolean signingUp)
    {
        callbackDone = true;
        if (loginListener != null)
        {
            try
            {
                final boolean loggedInAsGuest = MidaLor.isLoggedInAsGuest();
                loginListener.onSceneComplete(loggedInAsGuest, signingUp, providerName, false, null);
            }
            catch (Throwable e)
            {
                // Any Throwable from the listener is logged here instead of escaping into the
                // scene's own success or destroy flow.
                RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of "
                        + loginListener.getClass().getName() + " listening to " + getSceneName(), e);
            }
        }
    }

    /**
     * Reports an end without login: signing-up false, no provider. onDestroy uses it when no
     * outcome was reported.
     */
    private void callbackCancel()
    {
        callbackDone = true;
        if (loginListener != null)
        {
            try
            {
                final boolean loggedInAsGuest = MidaLor.isLoggedInAsGuest();
                loginListener.onSceneComplete(loggedInAsGuest, false, null, false, null);
            }
            catch (Throwable e)
            {
                RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of "
                        + loginListener.getClass().getName() + " listening to " + getSceneName(), e);
            }
        }
    }

    /**
     * Registers the three tap actions by name: email login, open sign-up, and forgotten password.
     */
    protected void addOnTapListeners()
    {
        addOnTapListener("loginWithEmail", new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final String login = loginField.getText().toString();
                final String password = passwordField.getText().toString();

                // The email is checked first; when it fails, the password is not examined and no
                // request is sent. A valid field gets its normal colors back.
                final CharSequence emailErrorMessage = validateEmail(login);
                if (emailErrorMessage != null)
                {
                    loginField.setHintTextColor(Color.RED);
                    loginField.setTextColor(Color.RED);
                    showErrorAlertDialog(emailErrorMessage);
                    return;
                }
                else
                {
                    loginField.setHintTextColor(hintColor);
                    loginField.setTextColor(Color.BLACK);
                }

                final CharSequence passwordErrorMessage = validatePassword(password);
                if (passwordErrorMessage != null)
                {
                    passwordField.setHintTextColor(Color.RED);
                    passwordField.setTextColor(Color.RED);
                    // A rejected password is cleared, while a rejected email stays in its field
                    // for correction.
                    passwordField.setText("");
                    showErrorAlertDialog(passwordErrorMessage);
                    return;
                }
                else
                {
                    passwordField.setHintTextColor(hintColor);
                    passwordField.setTextColor(Color.BLACK);
                }

                // The progress indicator shown here is dismissed in the completion callback before
                // the result is handled, on error and on success alike.
                MidaLor.getProgress().show("Signing in...", null);
                MidaLor.authenticationManager.signInWithEmail(login, password, new RaveCompletionListener()
                {
                    @Override
                    public void onComplete(final RaveException e)
                    {
                        MidaLor.getProgress().dismiss();
                        notifyAboutResult(e);
                    }
                });
            }
        });

        addOnTapListener("createAccount", new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                showSignUp();
            }
        });

        addOnTapListener("handleForgot", new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                handleForgot();
            }
        });
    }

    /**
     * Uses whatever is in the email field as the reset address, with the same checks as login. On
     * success it shows a confirmation, and on failure an error dialog.
     */
    private void handleForgot()
    {
        final String email = loginField.getText().toString();

        final CharSequence emailErrorMessage = validateEmail(email);
        if (emailErrorMessage != null)
        {
            showErrorAlertDialog(emailErrorMessage);
            return;
        }

        MidaLor.authenticationManager.sendResetPasswordToEmail(email, new RaveCompletionListener()
        {
            @Override
            public void onComplete(final RaveException e)
            {
                if (e != null)
                {
                    // Error code 204 gets its own localized string; any other code shows the
                    // exception's own messages.
                    if (e.getErrorCode() != 204)
                    {
                        showErrorAlertDialog(e.getMessages());
                    }
                    else
                    {
                        showErrorAlertDialog(getLocalizedString("RSPasswordMissing"));
                    }
                }
                else
                {
                    showMessageAlertDialog(getLocalizedString("RSForgotPasswordSentStr"));
                }
            }
        });
    }

    /**
     * Returns null for a usable address, else a localized message. Empty input is tested first, so
     * "" gets the no-email text and not the format text; "foo" fails the Patterns.EMAIL_ADDRESS
     * match.
     */
    private CharSequence validateEmail(final String email)
    {
        if (email.isEmpty())
        {
            return getLocalizedString("RSNoEmailErrorStr");
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            return getLocalizedString("RSEmailAddressErrorStr");
        }
        return null;
    }

    /**
     * Returns null or a localized message. "" gives the no-password text; "abc1234" (7 characters)
     * gives the length text; "abcd1234" (8) passes.
     */
    private CharSequence validatePassword(final String password)
    {
        if (password.isEmpty())
        {
            return getLocalizedString("RSNoPasswordErrorStr");
        }
        if (password.length() < 8)
        {
            return getLocalizedString("RSPasswordErrorStr");
        }
        return null;
    }

    /**
     * Turns the email sign-in outcome into a dialog or into the success path. Codes other than 201
     * and 401 show the exception message as it is.
     */
    private void notifyAboutResult(final RaveException e)
    {
        if (e != null)
        {
            int errorCode = e.getErrorCode();
            // 201: wrong email/password combination, 401: no account for this email
            if (errorCode == 201)
            {
                showErrorAlertDialog(getLocalizedString("RSEmailAndPasswordCombinationErrorStr"));
                passwordField.setText("");
            }
            else if (errorCode == 401)
            {
                // The sign-up scene opens when this dialog is dismissed, whichever button was
                // pressed.
                showErrorAlertDialog(new RaveSceneContext.DismissHandler()
                {
                    @Override
                    public void onDismiss(final boolean positiveButton)
                    {
                        showSignUp();
                    }
                }, getLocalizedString("RSNoEmailExistsStr"));
            }
            else
            {
                showErrorAlertDialog(e.getMessage());
            }
        }
        else
        {
            if (signUpListener != null)
            {
                // e is null on this branch, so the sign-up listener gets success with no error and
                // no data.
                signUpListener.onSceneComplete(RaveCallbackResult.RESULT_SUCCESSFUL, null, e);
            }
            // Email login has no provider name, so null goes on to the login listener.
            doPostLogin(null);
        }
    }

    /**
     * Opens the email sign-up scene on the same activity and forwards its result to
     * signUpListener.
     */
    private void showSignUp()
    {
        final RaveSignUpEmailScene scene = new RaveSignUpEmailScene(getActivity());
        scene.setListener(new SignUpListener()
        {
            @Override
            public void onSceneComplete(final RaveCallbackResult callbackResult, final SignUpData data, final RaveException e)
            {
                // A cancelled sign-up leaves the user on this login scene and tells no one.
                if (callbackResult == RaveCallbackResult.RESULT_CANCELED)
                {
                    return;
                }
                if (signUpListener != null)
                {
                    signUpListener.onSceneComplete(callbackResult, data, e);
                }
            }
        });
        scene.show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A scene destroyed before any outcome was reported still reports to its login listener,
        // as a cancel.
        if (!callbackDone)
        {
            callbackCancel();
        }
    }

    /**
     * Queues the success report and closing of the scene. The flag is set after the post, so later
     * calls in the same start post nothing.
     */
    private void doPostLogin(final String providerName)
    {
        if (!postLoginDone)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The listener hears of success before the scene finishes.
                    callbackSuccess(providerName, false);
                    finish();
                    // After login, the password is dropped and the email is kept to prefill the
                    // next login view.
                    password = null;
                    login = loginField.getText().toString();
                }
            });
        }
        postLoginDone = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        RaveLog.i(TAG, "onResume");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Allows the success path to run again once the scene starts anew.
        postLoginDone = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Saves the typed email. The password is saved only while the scene is not finished; otherwise
     * the stored copy is cleared.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (loginField != null)
        {
            login = loginField.getText().toString();
        }
        if (passwordField != null && !isFinished())
        {
            password = passwordField.getText().toString();
        }
        else
        {
            password = null;
        }
    }

    /**
     * Chooses the layout by whether the Google Play services client class can be loaded. Either
     * error from Class.forName counts as absent and picks the layout without Google.
     */
    @Override
    protected String getXmlResourceFileName()
    {
        boolean hasGooglePlay = false;
        try
        {
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            hasGooglePlay = true;
        }
        catch(NoClassDefFoundError | ClassNotFoundException e)
        {
            // Google Play not present
        }
        return hasGooglePlay ? "LoginScene.xml" : "LoginSceneNoGoogle.xml";
    }

    @Override
    protected String getCSSResourceFileName()
    {
        return "LoginScene.css";
    }

    protected String getSceneName()
    {
        return SCENE_NAME;
    }

    /**
     * Binds the two fields from the layout, refills them from the static values, and wires the
     * completion listeners of any social widgets found.
     */
    @Override
    public void onSceneViewCreated(final ViewGroup viewGroup)
    {
        loginField = (EditText)findViewByXMLId(LOGIN_EMAIL_FIELD);
        passwordField = (EditText)findViewByXMLId(LOGIN_PASSWORD_FIELD);
        if (loginField == null)
        {
            RaveLog.e(TAG, "No email field with XML ID login-email found");
        }
        else if (passwordField == null)
        {
            RaveLog.e(TAG, "No password field with XML ID password-field found");
        }
        else if (loginField != null)
        {
            // The hint color is read only when both fields were found.
            hintColor = loginField.getCurrentHintTextColor();
            if (login != null)
            {
                loginField.setText(login);
            }
        }
        else
        {
            RaveLog.e(TAG, "Didn't find login-email field");
        }
        if (passwordField != null)
        {
            if (password != null)
            {
                passwordField.setText(password);
            }
        }

        // Each new view can report one outcome of its own.
        callbackDone = false;

        final FacebookLoginWidgetBuilder facebook =
                findWidgetById("sign-in-with-facebook-widget", FacebookLoginWidgetBuilder.class);

        final GoogleLoginWidgetBuilder google = findWidgetById("sign-in-with-google-widget", GoogleLoginWidgetBuilder.class);

        // Either widget may be absent from the layout, so each is wired only if found; the
        // provider names given here go through to the login listener.
        if (facebook != null) facebook.setCompletionListener(new RaveCompletionListener()
        {
            public void onComplete(RaveException e)
            {
                onLoginWidgetCompletion("Facebook", e);
            }
        });

        if (google != null) google.setCompletionListener(new RaveCompletionListener()
        {
            public void onComplete(RaveException e)
            {
                onLoginWidgetCompletion("Google", e);
            }
        });


    }

    /**
     * Sends a successful widget login down the same path as email login. No-network gets a
     * localized dialog posted through mHandler, a cancellation is ignored, and a plugin
     * configuration error shows its localized message.
     */
    private void onLoginWidgetCompletion(final String providerName, final RaveException e)
    {
        if (e == null)
        {
            doPostLogin(providerName);
        }
        else
        {
            if (e instanceof RaveNoNetworkException)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showErrorAlertDialog(getLocalizedString("RSNoInternetConnectionErrorStr"));
                    }
                });
            }
            else if (e instanceof RaveCanceledException)
            {
                // Nothing to do here
            }
            else if (e instanceof RavePluginConfigurationException)
            {
                showErrorAlertDialog(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Keeps the sign-up listener and registers a scene listener with the base class. If the scene
     * ends before an outcome is reported, it maps a null error to RESULT_CANCELED and any error to
     * RESULT_ERROR, with no data.
     */
    public void setListener(final SignUpListener listener)
    {
        signUpListener = listener;
        setListener(new RaveSceneListener()
        {
            @Override
            public void onSceneComplete(final boolean wasInterrupted, final RaveException e)
            {
                if (!callbackDone && signUpListener != null)
                {
                    try
                    {
                        signUpListener.onSceneComplete(e == null ? RaveCallbackResult.RESULT_CANCELED : RaveCallbackResult.RESULT_ERROR, null, e);
                    }
                    catch (Throwable exception)
                    {
                        RaveLog.e(TAG, "An error occurred inside the onSceneComplete() callback of " +
                                listener.getClass().getName() + " listening to " + getSceneName(), exception);
                    }
                }
            }
        });
    }

    /**
     * Keeps the login listener and registers a scene listener with the base class. An end before
     * any reported outcome is passed on as not logged in, with the base scene's interrupted flag
     * and error; this call is not wrapped in a try.
     */
    public void setListener(final LoginSceneListener listener)
    {
        loginListener = listener;
        setListener(new RaveSceneListener()
        {
            @Override
            public void onSceneComplete(final boolean wasInterrupted, final RaveException e)
            {
                if (!callbackDone) {
                    listener.onSceneComplete(false, false, null, wasInterrupted, e);
                }
            }
        });
    }
}
