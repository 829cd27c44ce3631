/*
 * Sets up the scene pack and runs a cross-app-login permission prompt flow. Initialization forces
 * fixed scaling for XML scenes and CSS and registers connect plugins, custom view builders, the
 * progress dialog and the demo merge policy. It then starts the SDK with a config stream and
 * records the outcome in a static flag that isScenePackInitialized reports. checkCrossAppLogin
 * picks a dialog chain from the current cross-app-login state. Each dialog button ends by calling
 * the optional listener, passing a no-network error through and null otherwise. When no dialog is
 * shown, the listener is not called.
 */
package co.midalor.demoscenepack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import co.midalor.demoscenepack.ui.scene.impl.dialog.DemoProgressDialog;
import co.midalor.demoscenepack.widget.MessagesBadgeWidgetBuilder;
import co.midalor.demoscenepack.widget.ModalWindowWidgetBuilder;
import co.midalor.demoscenepack.widget.SwitchWidgetBuilder;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.util.XMLSceneUtils;

import com.valrabex.cssengine.CSSEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class RaveDemoScenePack {
	
	/**
	 * Preference key holding the epoch milliseconds at which the opted-out reminder was last
	 * shown; checkCrossAppLogin both reads and writes it.
	 */
	public static final String SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE = "RaveDemo_Prompt3LastShownDate";
	private static final String TAG = RaveDemoScenePack.class.getSimpleName();
	private static final String DEFAULT_CONFIG_NAME = "config.json";
    /**
     * Settings key whose integer value is the number of days to wait between opted-out reminders.
     */
    public static final String CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS = "RaveDemoSettings.Android.PermissionReminderDays";
	
	/**
	 * Set to true as soon as initialization starts, then overwritten by the SDK's completion
	 * result.
	 */
	private static boolean isInitialized;

    /**
     * Chooses a dialog chain from the cross-app-login state. Opted-out users get a reminder at
     * most once per configured interval. Users with no state or no permission get up to two
     * prompts before being opted out. Any other state shows nothing and never calls the listener.
     */
    public static void checkCrossAppLogin(final RaveCompletionListener listener) {
        final Context context = MidaLor.getManager().getCurrentActivity();
        final RaveAuthenticationManager.RaveCALState calState = RaveAuthentication.getCALState();

        final CharSequence okayButtonTitle = RaveAssetsContext.getInstance().getString(context, "Okay");
        if(calState == RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT) {

            // A missing preference reads as 0, so the first reminder is due at once for any normal
            // interval.
            long lastPromptTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(RaveDemoScenePack.SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, 0);
            // The arithmetic stays in long because the day count multiplies 86,400,000 ms. For
            // example, 25 days gives 2,160,000,000, which would overflow an int; 7 days gives
            // 604,800,000 ms.
            long promptReminderDaysInMilliseconds = 24L * 60L * 60L * 1000L * ((long) RaveSettings.getAsInteger(RaveDemoScenePack.CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS));
            long nowTime = new Date().getTime();

            // With the last prompt at T and 7 days configured, the reminder reappears only once
            // now is past T + 604,800,000. Before then, nothing is shown and the listener is not
            // called.
            if (nowTime > lastPromptTime + promptReminderDaysInMilliseconds) {
                CharSequence message = RaveAssetsContext.getInstance().getString(context, "RSPermissionDeniedExplanation");
                CharSequence settingsTitle = RaveAssetsContext.getInstance().getString(context, "Learn more");
                new AlertDialog.Builder(context).setMessage(message)
                        .setPositiveButton(okayButtonTitle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null) listener.onComplete(null);
                            }
                        }).setNegativeButton(settingsTitle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // "Learn more" opens a web page with ACTION_VIEW and then
                                // completes with null, just like "Okay".
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.demo-vendor.example"));
                                context.startActivity(intent);
                                if (listener != null) listener.onComplete(null);
                            }
                        }).show();
                // The time is saved when the dialog is shown, not when it is answered, so an
                // ignored reminder still waits a full interval. commit writes synchronously.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(RaveDemoScenePack.SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, nowTime).commit();
            }
        } else if (calState == RaveAuthenticationManager.RaveCALState.STATE_NONE || calState == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
            CharSequence message = RaveAssetsContext.getInstance().getString(context, "RSPermissionPrompt1");
            CharSequence noThanksTitle = RaveAssetsContext.getInstance().getString(context, "Not right now");
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(okayButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // "Okay" runs the SDK's cross-app-login check. The new state is then read from
                    // getCALState rather than from the callback's error.
                    RaveAuthentication.checkCrossAppLogin(new RaveCompletionListener() {
                        public void onComplete(RaveException error) {
                            // A no-network failure stops the chain and is handed to the caller.
                            // Any other error falls through to the state check.
                            if (error instanceof RaveNoNetworkException) {
                                if (listener != null) listener.onComplete(error);
                                return;
                            }
                            // If permission is still missing after the first attempt, a second
                            // prompt offers one more try or a permanent opt-out.
                            if (RaveAuthentication.getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
                                CharSequence message = RaveAssetsContext.getInstance().getString(context, "RSPermissionPrompt2");
                                CharSequence deniedTitle = RaveAssetsContext.getInstance().getString(context, "RSDontShowAgain");
                                new AlertDialog.Builder(context).setMessage(message).setPositiveButton(okayButtonTitle, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        RaveAuthentication.checkCrossAppLogin(new RaveCompletionListener() {
                                            public void onComplete(RaveException error) {
                                                if (error instanceof RaveNoNetworkException) {
                                                    if (listener != null) listener.onComplete(error);
                                                    return;
                                                }
                                                // Only a second attempt that still lacks permission
                                                // turns on opt-out. After that, later calls take the
                                                // reminder branch.
                                                if (RaveAuthentication.getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
                                                    RaveAuthentication.setCALOptOut(true);
                                                }
                                                if (listener != null) listener.onComplete(null);
                                            }
                                        });

                                    }
                                }).setNegativeButton(deniedTitle, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // "Don't show again" opts out straight away without
                                        // another check.
                                        RaveAuthentication.setCALOptOut(true);
                                        if (listener != null) listener.onComplete(null);
                                    }
                                }).show();
                            } else {
                                // Permission was granted, or the state changed to something else,
                                // so the flow ends without a second prompt.
                                if (listener != null) listener.onComplete(null);
                            }
                        }
                    });
                }
            }).setNegativeButton(noThanksTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) listener.onComplete(null);
                }
            }).show();
        }
    }

	/**
	 * Initialize the Rave SDK Scene Pack.
	 * @param context the current application Context.
	 */
	public static void initializeScenePack(Context context) {
		// A null stream makes the config fall back to config.json in the assets.
		initializeScenePackWithConfig(context, null, null);
	}
	
	/**
	 * Initialize the Rave SDK Scene Pack.
	 * @param context the current application Context.
	 * @param listener notified when initialization completes
	 */
	public static void initializeScenePack(Context context, RaveCompletionListener listener) {
		initializeScenePackWithConfig(context, null, listener);
	}

	/**
	 * Initialize the Rave SDK Scene Pack with a passed in InputStream that contains
	 * the config information for this app.
	 * @param context the current application context.
	 * @param configInputStream the InputStream of the configuration
	 * file that contains the application info for RAVE.  If this is null, then "config.json"
	 * will be used and should be in the assets folder in the apk.
	 * @param listener notified when initialization completes
	 */
	public static void initializeScenePackWithConfig(Context context, InputStream configInputStream, final RaveCompletionListener listener) {
		// If config.json cannot be opened, the IOException is ignored and a null stream is passed
		// on to the SDK.
		if (configInputStream == null) {
			try {
				configInputStream = context.getAssets().open(DEFAULT_CONFIG_NAME, 3);
			} catch (IOException ignored) {
			}
		}

		// Use fixed scaling for scene layouts and CSS
		XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.FIXED;
		CSSEngine.scaleMode = CSSEngine.ScaleMode.FIXED;

		// Live contacts are turned on only before the SDK is first initialized, so a repeat call
		// leaves the setting alone.
		if (!MidaLor.isInitialized()) {
            RaveSettings.set(RaveSettings.Facebook.AlwaysUseLiveContacts, true);
        }

		// Plugins, tags, the progress dialog and the merge policy are all registered before
		// initializeRaveWithConfig starts.
		registerLoginProviders(context);
		registerCustomXMLTags(context);
		DemoProgressDialog.initializeProgressDialog(context);
		// This makes isScenePackInitialized report true at once, while SDK initialization may
		// still be pending. The callback below may reset it to false.
		isInitialized = true;
        MidaLor.authenticationManager.setMergePolicy(new RaveDemoMergePolicy());
        MidaLor.initializeRaveWithConfig(context, configInputStream, new RaveCompletionListener(){
			@Override
			public void onComplete(RaveException e) {
				if (e == null) {
					// On success the flag stays true; the caller's listener then receives the same
					// exception, or null.
					isInitialized = true;
				} else {
					RaveLog.w(TAG, "Rave Social is not initialized.  Can not complete Rave Social initialization");
					isInitialized = false;
				}
				if (listener != null) {
					listener.onComplete(e);
				}
			}
		});
	}
	
	/**
	 * Tells you whether the scene pack has been initialized.
	 * @return true once initializeScenePack has been called on RaveDemoScenePack,
	 * false if the Rave Social initialization failed
	 */
	public static boolean isScenePackInitialized() {
		// Returns true from the moment initialization begins until the SDK callback reports a
		// failure.
		return isInitialized;
	}
	
	/**
	 * This method registers the custom XML tags that are used inside the
	 * Scene Pack.
	 *
	 * @param context the current application context.
	 */
	protected static void registerCustomXMLTags(Context context) {
		MidaLor.addCustomViewBuilder("modal-window-widget", ModalWindowWidgetBuilder.class);
		MidaLor.addCustomViewBuilder("messages-badge-widget", MessagesBadgeWidgetBuilder.class);
		MidaLor.addCustomViewBuilder("progress-widget", DemoProgressDialog.Builder.class);
        // The "switch" tag is registered only on API 14 (Ice Cream Sandwich) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MidaLor.addCustomViewBuilder("switch", SwitchWidgetBuilder.class);
        }
	}

	/**
	 * Phonebook is always registered. Facebook and Google are registered only if a reflection
	 * probe finds their SDK classes, and both error kinds are caught so a missing library simply
	 * skips that plugin.
	 */
	private static void registerLoginProviders(Context context){
		MidaLor.authenticationManager.registerConnectPlugin("Phonebook");
		try {
			Class.forName("com.facebook.FacebookSdk");
			MidaLor.authenticationManager.registerConnectPlugin("Facebook");
		} catch (NoClassDefFoundError | ClassNotFoundException ignored) {
		}
		try {
			Class.forName("com.google.android.gms.common.api.GoogleApiClient");
			MidaLor.authenticationManager.registerConnectPlugin("Google");
		} catch (NoClassDefFoundError | ClassNotFoundException ignored) {
		}
	}
}
