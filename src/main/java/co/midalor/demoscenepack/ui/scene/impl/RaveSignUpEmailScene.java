/*
 * Collects an e-mail address, a password and its confirmation, checks them locally, then signs the
 * user up and at once signs them in through MidaLor.authenticationManager. The "continueSignUp"
 * tap handler runs the three checks in order and stops at the first failure. On success it chains
 * signUpWithEmail to handlePostCreate, whose sign-in completion leads to doPostLogin and then
 * doCallback. doCallback gives the SignUpListener one result, guarded by callbackDone, which the
 * "handleSignIn" path to RaveLoginScene also sets when it forwards that scene's result. The typed
 * e-mail is saved on pause and put back when the views are rebuilt.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.midalor.demoscenepack.SignUpData;
import co.midalor.demoscenepack.SignUpListener;
import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.util.logger.RaveLog;

public class RaveSignUpEmailScene extends DemoSceneContext {
	public static final String SCENE_NAME = "SignUp";
	private static final String TAG = RaveSignUpEmailScene.class.getSimpleName();
	public static final String EMAIL_ERROR_LABEL = "email-error-label";

	@SuppressWarnings("unused")
	private static final int COPPA_AGE_FLOOR = 13;
	public static final String PASSWORD_ERROR_LABEL = "password-error-label";

	/**
	 * Set once a result has gone to signUpListener, either by doCallback or by the forwarding
	 * listener in handleSignIn; it keeps the listener from hearing a second result from this
	 * scene.
	 */
	private boolean callbackDone;
	private SignUpListener signUpListener;
	private EditText emailField;
	private EditText passwordField;
	private EditText passwordConfirmField;
	/**
	 * Text to prefill the e-mail field with in onSceneViewCreated; set by setEmail before the
	 * views exist and refreshed from the field in onPause.
	 */
	private String email;
	private SignUpData signUpData;
	private int fieldColor;
	private static String pw1 = null;

	public RaveSignUpEmailScene(Activity activity) {
		super(activity);
		pw1 = null;
		email  = email;
		if (MidaLor.isAuthenticated()) {
			// Building this scene while a user is signed in throws, so callers must check
			// MidaLor.isAuthenticated() first.
			throw new RaveAlreadyAuthenticatedException();
		}
		addOnTapListeners();
	}

	private void addOnTapListeners() {
		addOnTapListener("continueSignUp", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three values are read when the button is tapped, not cached, and the final
				// copies of email and password are reused by the completion listener to sign in
				// after sign-up.
				final String email = emailField.getText().toString();
				final String password = passwordField.getText().toString();
				final String passwordConfirm = passwordConfirmField.getText().toString();
				CharSequence errorText;

				// Checks run email, then password, then confirmation; the first one that returns a
				// message turns its field red, shows the message and returns, so only one error is
				// shown per tap. Passing a check resets its field to black.
				if ((errorText = validateEmail(email)) != null) {
					emailField.setHintTextColor(Color.RED);
					emailField.setTextColor(Color.RED);
					showErrorAlertDialog(errorText);
					return;
				} else {
					emailField.setHintTextColor(Color.BLACK);
					emailField.setTextColor(Color.BLACK);
				}
				
				if ((errorText = validatePassword(password)) != null) {
					passwordField.setHintTextColor(Color.RED);
					passwordField.setTextColor(Color.RED);
					showErrorAlertDialog(errorText);
					return;
				} else {
					passwordField.setHintTextColor(Color.BLACK);
					passwordField.setTextColor(Color.BLACK);
				}
				
				// A missing or mismatched confirmation is shown on the first password field; the
				// confirmation field's colour is not changed here.
				if ((errorText = validateMatching(password, passwordConfirm)) != null) {
					passwordField.setHintTextColor(Color.RED);
					passwordField.setTextColor(Color.RED);
					showErrorAlertDialog(errorText);
					return;
				} else {
					passwordField.setHintTextColor(Color.BLACK);
					passwordField.setTextColor(Color.BLACK);
				}


				// The progress indicator stays up across both network calls; handlePostCreate and
				// the sign-in completion dismiss it on each outcome.
				MidaLor.getProgress().show("Signing up...", null);
				MidaLor.authenticationManager.signUpWithEmail(email,
						password, new RaveCompletionListener() {

							@Override
							public void onComplete(RaveException exception) {
								handlePostCreate(email, password, exception);
							}

						});
			}

		});
		addOnTapListener("handleSignIn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSignIn();
			}

		});
	}
	
	/**
	 * Reports result and exception to signUpListener at most once, logging rather than propagating
	 * anything the listener throws. Any result except RESULT_CANCELED also calls dismissAll.
	 * callbackSceneComplete(false) runs on every call, even when the listener was already told or
	 * is null.
	 */
	private void doCallback(RaveCallbackResult result, RaveException exception) {
		if (!callbackDone && signUpListener != null) {
			callbackDone = true;
			try {
				signUpListener.onSceneComplete(result, signUpData, exception);
				if(result != RaveCallbackResult.RESULT_CANCELED) {
					dismissAll();
				}
			} catch (Throwable t) {
				RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of "
						+ signUpListener.getClass().getName() + " listening to " + TAG, t);
			}
		}
		callbackSceneComplete(false);
	}

	/**
	 * Reached only after sign-in succeeded; reports RESULT_SUCCESSFUL with no exception.
	 */
	private void doPostLogin() {
		MidaLor.getProgress().dismiss();
		doCallback(RaveCallbackResult.RESULT_SUCCESSFUL, null);
		pw1 = null;
	}

	/**
	 * A failed sign-up ends here with the progress hidden and an error dialog, and no listener
	 * call is made, so the user can correct the fields and tap again. A successful sign-up signs
	 * in with the same credentials, and only a successful sign-in reaches doPostLogin.
	 */
	private void handlePostCreate(String email, String password,
			RaveException exception) {
		if (exception != null) {
			MidaLor.getProgress().dismiss();
			// 440: the e-mail address is already registered
			if(exception.getErrorCode() != 440) {
				showErrorAlertDialog(exception.getMessage());
			} else {
				showErrorAlertDialog(getLocalizedString("RSEmailIsTakenRegistrationErrorStr"));
			}
			return;
		}

		MidaLor.authenticationManager.signInWithEmail(
				email,
				password, new RaveCompletionListener() {

					@Override
					public void onComplete(RaveException exception) {
						MidaLor.getProgress().dismiss();
						if (exception != null) {
							showErrorAlertDialog(exception.getMessage());
						} else {
							doPostLogin();
						}
					}
				});
	}

	/**
	 * Opens the login scene and relays its result to this scene's listener. Marking callbackDone
	 * afterwards keeps doCallback from sending a second result for this scene; on
	 * RESULT_SUCCESSFUL this scene finishes too.
	 */
	private void handleSignIn() {
		RaveLoginScene scene = new RaveLoginScene(getActivity());
		scene.setListener(new SignUpListener() {
			
			@Override
			public void onSceneComplete(RaveCallbackResult result, SignUpData data, RaveException exception) {
				if(signUpListener != null) {
					signUpListener.onSceneComplete(result, data, exception);
					callbackDone = true;
				}
				if(result == RaveCallbackResult.RESULT_SUCCESSFUL) {
					finish(false);
				}
			}
		});
		scene.show();
	}

	/**
	 * Stores the address under "LastUsedEmail" in the default shared preferences; commit() writes
	 * synchronously and its boolean result is not checked.
	 */
	private void setLastUsedEmailAddress(String address) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.edit().putString("LastUsedEmail", address).commit();
	}
	
	private CharSequence validateEmail(String email) {
		CharSequence rval = null;

		if (email.isEmpty()) {
			rval = getLocalizedString("RSNoEmailErrorStr");
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email)
				.matches()) {
			rval = getLocalizedString("RSEmailAddressErrorStr");
		}

		return rval;

	}

	/**
	 * Here pw1 and pw2 are the parameters, not the static field. An empty confirmation is reported
	 * before any comparison; compareTo is exact and case-sensitive, so "Secret12" against
	 * "secret12" yields RSPasswordsMismatchErrorStr.
	 */
	private CharSequence validateMatching(String pw1, String pw2) {
		CharSequence errMsg = null;

		if (pw2.isEmpty()) {
			errMsg = getLocalizedString("RSNoReenterPasswordErrorStr");
		} else if (pw1.compareTo(pw2) !=0) {
			errMsg = getLocalizedString("RSPasswordsMismatchErrorStr");
		}

		return errMsg;
	}

	/**
	 * Returns null for a password of at least 8 chars as counted by String.length(): "" gets
	 * RSNoPasswordErrorStr, "abc1234" (7) gets RSPasswordErrorStr, "abcd1234" passes.
	 */
	private CharSequence validatePassword(String password) {
		CharSequence rval = null;

		if (password.isEmpty()) {
			rval = getLocalizedString("RSNoPasswordErrorStr");
		} else if (password.length() < 8) {
			rval = getLocalizedString("RSPasswordErrorStr");
		}

		return rval;
	}


	@Override
	protected String getCSSResourceFileName() {
		return "SignUpEmailScene.css";
	}

	@Override
	protected String getXmlResourceFileName() {
		return "SignUpEmailScene.xml";
	}

	/**
	 * Copies the e-mail field into email so onSceneViewCreated can put it back if the views are
	 * created again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(passwordField != null)
			pw1 = passwordField.getText().toString();
		if(emailField != null)
			email = emailField.getText().toString();
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onSceneViewCreated(ViewGroup rootView) {
		// The lookups use ids from SignUpEmailScene.xml; a missing e-mail or password field is
		// logged and that field's setup is skipped.
		final Button signupButton = (Button)findViewByXMLId("signup-button");
		passwordConfirmField = (EditText) findViewByXMLId("signup-password2-field");
		passwordField = (EditText) findViewByXMLId("signup-password1-field");
		emailField =(EditText) findViewByXMLId("signup-email-field");
		if(emailField != null) {
			fieldColor = emailField.getCurrentTextColor();
			// Email keyboard without suggestions; IME_FLAG_NO_EXTRACT_UI keeps the input method
			// from switching to its full-screen extract editor, for example in landscape.
			emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			if(email != null) {
				emailField.setText(email);
			}
			emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Tab or the Next action moves focus to the password field; returning false
					// still lets the default handling run.
					if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_TAB) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
						passwordField.requestFocus();
					}
					return false;
				}
			});
		} else {
			RaveLog.e(TAG, "SignUpEmailScene XML missing element with id signup-email-field");
		}

		if(passwordField != null) {
			passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Enter or Done presses signup-button, so submitting from the keyboard takes
					// the same path as tapping it; Previous goes back to the e-mail field. The
					// confirmation field gets no editor listener here.
					if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
						signupButton.performClick();
					} else if(actionId == EditorInfo.IME_ACTION_PREVIOUS) {
						emailField.requestFocus();
					}
					return false;
				}
			});
		} else {
			RaveLog.e(TAG, "SignUpEmailScene XML missing element with id signup-password-field");
		}
	}

	/**
	 * Takes effect only if called before onSceneViewCreated, which is where the value is copied
	 * into the field.
	 */
	public void setEmail(String email){
		this.email = email;
	}
	
	/**
	 * Keeps listener for doCallback and installs a base-scene listener that maps completion to a
	 * RaveCallbackResult: any exception gives RESULT_ERROR even when canceled is true, otherwise
	 * canceled gives RESULT_CANCELED and false gives RESULT_SUCCESSFUL.
	 */
	public void setListener(SignUpListener listener) {
		signUpListener = listener;
		setListener(new RaveSceneListener() {

			@Override
			public void onSceneComplete(boolean canceled, RaveException exception) {
				RaveCallbackResult result = exception != null ? RaveCallbackResult.RESULT_ERROR : canceled ? RaveCallbackResult.RESULT_CANCELED : RaveCallbackResult.RESULT_SUCCESSFUL;
				doCallback(result, exception);
			}});
	}

	@Deprecated
	public void setSignUpListener(SignUpListener listener) {
		setListener(listener);
	}

}
