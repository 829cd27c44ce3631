/*
 * A test screen that signs in to Facebook and keeps either a default session or a separately
 * stored "special" token. createSession reads the comma-separated read permissions from
 * RaveSettings, registers a one-shot login callback and starts the login; the result comes back
 * through onActivityResult into the CallbackManager made in onCreate. For a special session, the
 * completion listener copies the new access token into private SharedPreferences and clears the
 * current token, so it no longer counts as the default session. updateUI reports which of the two
 * sessions exist, and it runs on resume, after each login and after clearing.
 */
package co.midalor.sdk.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FacebookTestSessionActivity extends Activity {

    /**
     * Callback for handing on a session key.
     */
    public interface SessionKeyListener {
        public void onSessionKey(String sessionKey);
    }

    private final static String TAG = "FacebookTestSessionActivity";
    private final static String SHARED_PREF_KEY = "co.midalor.fbtest";
    private final static String SHARED_PREF_KEY_SPECIAL_TOKEN = "SpecialToken";

    /**
     * Records which kind of session the latest createSession asked for.
     */
    private static boolean specialStorage;

    private Button clearSession;
    private Button createNormalSession;
    private Button createSpecialSession;
    private Button requestPermissionButton;
    private TextView statusLabel;
    /**
     * Created in onCreate before any login starts; it routes activity results to the registered
     * login callback.
     */
    private CallbackManager callbackManager;

    private boolean checkForDefaultSession() {

        if (AccessToken.getCurrentAccessToken() != null) {
            return true;
        }
        return false;
    }

    /**
     * Each outcome removes the callback from LoginManager before notifying the listener, so a
     * later login does not run this listener again.
     */
    private FacebookCallback<LoginResult> createLoginCallback(final RaveCompletionListener listener) {
        return new FacebookCallback<LoginResult>() {

            @Override
            public void onCancel() {
                RaveLog.d(TAG, "Cancel");
                LoginManager.getInstance().registerCallback(callbackManager, null);
                // Cancellation and errors reach the listener as a RaveException, and success
                // passes null.
                listener.onComplete(new RaveCanceledException("canceled"));
            }

            @Override
            public void onError(FacebookException e) {
                RaveLog.d(TAG, "Error - " + e);
                LoginManager.getInstance().registerCallback(callbackManager, null);
                listener.onComplete(new RaveException(e));
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                RaveLog.d(TAG, "Success");
                LoginManager.getInstance().registerCallback(callbackManager, null);
                listener.onComplete(null);
            }
        };
    }

    private void createUI() {

        // One params object is shared by every child view, so all get full width and the same 20
        // dp bottom gap.
        LinearLayout.LayoutParams layMatchWrap = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layMatchWrap.bottomMargin = toPx(20);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setPadding(toPx(50), toPx(50), toPx(50), toPx(50));

        statusLabel = new TextView(this);
        statusLabel.setText("Status");
        statusLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        statusLabel.setLayoutParams(layMatchWrap);
        statusLabel.setTextColor(Color.WHITE);

        createNormalSession = new Button(this);
        createNormalSession.setText(("Create Normal Session"));
        createNormalSession.setGravity(Gravity.CENTER_HORIZONTAL);
        createNormalSession.setLayoutParams(layMatchWrap);
        createNormalSession.setTextColor(Color.WHITE);
        createNormalSession.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                createSession(false);

            }
        });

        createSpecialSession = new Button(this);
        createSpecialSession.setText("Create Special Session");
        createSpecialSession.setGravity(Gravity.CENTER_HORIZONTAL);
        createSpecialSession.setLayoutParams(layMatchWrap);
        createSpecialSession.setTextColor(Color.WHITE);
        createSpecialSession.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                createSession(true);

            }
        });

        clearSession = new Button(this);
        clearSession.setText("Clear Session");
        clearSession.setGravity(Gravity.CENTER_HORIZONTAL);
        clearSession.setLayoutParams(layMatchWrap);
        clearSession.setTextColor(Color.WHITE);
        clearSession.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LoginManager.getInstance().logOut();
                Toast.makeText(FacebookTestSessionActivity.this, "Session Cleared", Toast.LENGTH_SHORT).show();
                // Storing null removes the saved special token, so the status then reports no
                // special session.
                setSpecialFacebookToken(FacebookTestSessionActivity.this, null);
                updateUI();
            }
        });

        requestPermissionButton = new Button(this);
        requestPermissionButton.setText("Request extended permission");
        requestPermissionButton.setGravity(Gravity.CENTER_HORIZONTAL);
        requestPermissionButton.setLayoutParams(layMatchWrap);
        requestPermissionButton.setTextColor(Color.WHITE);
        requestPermissionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                updateUI();

            }
        });

        mainLayout.addView(statusLabel);
        mainLayout.addView(createNormalSession);
        mainLayout.addView(createSpecialSession);
        mainLayout.addView(clearSession);
        mainLayout.addView(requestPermissionButton);

        setContentView(mainLayout);

    }

    /**
     * Returns null when no special token was saved.
     */
    public static String getSpecialFacebookToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_KEY, MODE_PRIVATE);
        return pref.getString(SHARED_PREF_KEY_SPECIAL_TOKEN, null);
    }

    /**
     * commit writes synchronously, so a getSpecialFacebookToken call right afterwards sees the new
     * value.
     */
    public static void setSpecialFacebookToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_KEY, MODE_PRIVATE);
        pref.edit()
                .putString(SHARED_PREF_KEY_SPECIAL_TOKEN, token)
                .commit();
    }

    private void updateUI() {
        boolean defaultSessionExists = checkForDefaultSession();
        boolean specialSessionExists = getSpecialFacebookToken(this) != null ? true : false;

        if (defaultSessionExists && specialSessionExists) {
            statusLabel.setText("Special and Default Session Exists");
        } else if (defaultSessionExists) {
            statusLabel.setText("Default Session Exists");
        } else if (specialSessionExists) {
            statusLabel.setText("Special Session Exists");
        } else {
            statusLabel.setText("No Session Found");
        }
    }

    public void createSession(final boolean initSpecial) {
        FacebookTestSessionActivity.specialStorage = initSpecial;

        List<String> readPermissions = new ArrayList<String>();
        // StringTokenizer skips empty tokens and each token is trimmed, so a setting of "email,
        // public_profile" yields the two permissions "email" and "public_profile".
        StringTokenizer st = new StringTokenizer(RaveSettings.get(RaveSettings.Facebook.ReadPermissions), ",");
        while (st.hasMoreTokens()) {
            readPermissions.add(st.nextToken().trim());
        }

        RaveLog.d(TAG, "logging into Facebook with Read Permissions");

        LoginManager.getInstance().registerCallback(callbackManager,
                createLoginCallback(new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException e) {
                        // The exception is not examined; only whether a current token exists
                        // decides whether one is saved, so the list always matches the real state.
                        if (initSpecial && AccessToken.getCurrentAccessToken() != null) {
                            String token = AccessToken.getCurrentAccessToken().getToken();
                            if (token != null && !"".equals(token)) {
                                Log.i(TAG, "Saving token for special case");
                                setSpecialFacebookToken(FacebookTestSessionActivity.this, token);
                                // Clearing the current token after saving it keeps the special
                                // session apart from the default one, which checkForDefaultSession
                                // detects through the current token.
                                AccessToken.setCurrentAccessToken(null);
                            }
                        }

                        updateUI();
                    }
                }));
        // The callback must be registered before login starts, since the result is delivered
        // through onActivityResult into callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, readPermissions);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without this forwarding the login callback would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The application ID is set before sdkInitialize so the SDK starts with the configured
        // app.
        FacebookSdk.setApplicationId(RaveSettings.get(RaveSettings.Facebook.ApplicationId));

        /* Setup to enable debugging */
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);

        FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                RaveLog.d(TAG, "Facebook SDK initialized");
            }
        });
        // Made before createUI, so buttons cannot start a login without a callback manager.
        callbackManager = CallbackManager.Factory.create();
        createUI();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the status each time the screen returns, for example after the Facebook login
        // screen closes.
        updateUI();

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Converts density-independent pixels using densityDpi over the 160 dpi baseline; at 320 dpi,
     * 20 dp gives 20 × 2 = 40 px, and the fraction is cut off by the int cast.
     */
    protected int toPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / 160f));
    }
}
