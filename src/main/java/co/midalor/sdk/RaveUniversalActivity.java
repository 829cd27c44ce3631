package co.midalor.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A proxy Activity that may be started by other Rave classes.
 * <p>
 * The purpose of this activity is to allow components of Rave to ask the
 * developer's program to perform an Activity operation, such as
 * {@link android.app.Activity#startIntentSenderForResult(android.content.IntentSender, int, Intent, int, int, int)},
 * without knowing the correct calling Activity. This Activity is started and
 * handles the call.
 * <p>
 * In proxy mode the result of the operation, or of a permission request, is
 * propagated into the {@link co.midalor.sdk.RaveSceneContext} class, which
 * fires listeners, and this Activity then finishes. Otherwise a fragment class
 * given in the Intent is instantiated and displayed.
 */
public class RaveUniversalActivity extends FragmentActivity {
    private static final String TAG = "RaveUniversalActivity";

    /**
     * The key within {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for the Rave-generated ID (an
     * <code>int</code>) to be sent back to the Rave SDK when the proxied
     * operation returns its result.
     */
    public static final String BUNDLE_KEY_REQUEST_CODE = "co.midalor.sdk.RaveUniversalActivity.RequestCode";

    /**
     * The key within the {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for the flag indicating the use of proxied
     * operations (a <code>boolean</code>). The proxy operation will fire the global
     * listeners of {@link RaveSceneContext} when the result returns and then
     * finish the current Activity, rather than displaying fragments.
     */
    public static final String BUNDLE_KEY_IS_PROXY = "co.midalor.sdk.RaveUniversalActivity.IsProxy";

    /**
     * The key within the
     * {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for the fragment class to instantiate and
     * display within the Activity.
     */
    public static final String BUNDLE_KEY_FRAGMENT_CLASS = "co.midalor.sdk.RaveUniversalActivity.FragmentClass";

    /**
     * The key within the
     * {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for a View class.
     */
    public static final String BUNDLE_KEY_VIEW_CLASS = "co.midalor.sdk.RaveUniversalActivity.ViewClass";

    /**
     * The key within the
     * {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for the Intent to start with
     * startActivityForResult.
     */
    public static final String BUNDLE_KEY_PROXIED_INTENT = "co.midalor.sdk.RaveUniversalActivity.ProxiedIntent";

    /**
     * The key within the
     * {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for the IntentSender to start with
     * startIntentSenderForResult.
     */
    public static final String BUNDLE_KEY_PROXIED_INTENT_SENDER = "co.midalor.sdk.RaveUniversalActivity.IntentSender";

    /**
     * The key within the
     * {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for the FillIn Intent to be sent with the
     * IntentSender.
     */
    public static final String BUNDLE_KEY_PROXIED_FILL_IN_INTENT = "co.midalor.sdk.RaveUniversalActivity.FillInIntent";

    /**
     * The key within the
     * {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for the Flags mask to be sent with the
     * IntentSender.
     */
    public static final String BUNDLE_KEY_PROXIED_FLAGS_MASK = "co.midalor.sdk.RaveUniversalActivity.FlagsMask";

    /**
     * The key within the
     * {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for the Flags values to be sent with the
     * IntentSender.
     */
    public static final String BUNDLE_KEY_PROXIED_FLAGS_VALUES = "co.midalor.sdk.RaveUniversalActivity.FlagsValues";

    /**
     * The key within the
     * {@link android.os.Bundle}s accepted by the
     * {@link RaveUniversalActivity} for the permission to be requested.
     */
    public static final String BUNDLE_KEY_PROXIED_PERMISSION_REQUEST = "co.midalor.sdk.RaveUniversalActivity.ProxiedPermissionRequest";

    /** Saved-state key of proxyInvoked, so a recreated activity does not run the operation again. */
    private static final String STATE_PROXY_INVOKED = "co.midalor.sdk.RaveUniversalActivity.ProxyInvoked";

    /**
     * This is set in onCreate from the Intent, or from the saved state. It decides whether results are forwarded to the SDK
     * and the activity closes, or whether they go to the normal FragmentActivity handling.
     */
    private boolean isProxy = false;
    private boolean proxyInvoked = false;

    /**
     * Only a public no-argument constructor is found by getConstructor. Any lookup or
     * instantiation failure is logged, and nothing is added, so the activity stays open with no
     * content.
     */
    private void loadFragment(Class<? extends Fragment> fragmentClass) {
        Constructor<? extends Fragment> constructor = null;
        try {
            constructor = fragmentClass.getConstructor();
        }
        catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No default constructor found loading fragment " + fragmentClass.getCanonicalName());
        }

        Fragment fragment = null;

        if (constructor != null) {
            try {
                fragment = constructor.newInstance();
            }
            catch (IllegalArgumentException e) {
                RaveLog.e(TAG, "Illegal Argument instantiating fragment " + fragmentClass.getCanonicalName(), e);
            }
            catch (InstantiationException e) {
                RaveLog.e(TAG, "Instantiation Exception - fragment " + fragmentClass.getCanonicalName(), e);
            }
            catch (IllegalAccessException e) {
                RaveLog.e(TAG, "Illegal Access Exception instantiating fragment " + fragmentClass.getCanonicalName(), e);
            }
            catch (InvocationTargetException e) {
                RaveLog.e(TAG, "Invocation Target Exception instantiating fragment " + fragmentClass.getCanonicalName(), e);
            }
        }

        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment goes into android.R.id.content, the window's root content container, so
            // no layout of its own is needed.
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }
    }

    @SuppressWarnings("deprecation")
    private void runProxiedIntent() {
        // The request code defaults to 0 when absent. It is the value handed back to
        // RaveSceneContext, so listeners match results by it.
        int requestCode = getIntent().getIntExtra(BUNDLE_KEY_REQUEST_CODE, 0);
        Intent proxiedIntent = getIntent().getParcelableExtra(BUNDLE_KEY_PROXIED_INTENT);
        IntentSender intentSender = getIntent().getParcelableExtra(BUNDLE_KEY_PROXIED_INTENT_SENDER);

        // An IntentSender takes precedence over a plain Intent when both extras are present.
        if (intentSender != null) {
            Intent fillInIntent = getIntent().getParcelableExtra(BUNDLE_KEY_PROXIED_FILL_IN_INTENT);
            int flagsMask = getIntent().getIntExtra(BUNDLE_KEY_PROXIED_FLAGS_MASK, 0);
            int flagsValues = getIntent().getIntExtra(BUNDLE_KEY_PROXIED_FLAGS_VALUES, 0);

            try {
                // The extraFlags argument is fixed at 0. Flags mask and values default to 0 when
                // absent.
                startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, 0);
            }
            catch (IntentSender.SendIntentException e) {
                RaveLog.e(TAG, "Error running proxied startIntentSenderForResult", e);
                RaveSceneContext.fireProxiedActivityResult(requestCode, RESULT_CANCELED, null);
                finish();
            }
        }
        else if (proxiedIntent != null) {
            try {
                startActivityForResult(proxiedIntent, requestCode);
            }
            catch (ActivityNotFoundException e) {
                RaveLog.e(TAG, "No activity found - ", e);
                // A canceled result is reported under the same request code, so listeners waiting
                // on it still get an answer.
                RaveSceneContext.fireProxiedActivityResult(requestCode, RESULT_CANCELED, null);
                finish();
            }
        }
        else {
            RaveLog.e(TAG, "No proxied intent specified!");
            RaveSceneContext.fireProxiedActivityResult(requestCode, RESULT_CANCELED, null);
            finish();
        }
    }

    private void runProxiedPermissionRequest(String permission) {
        int requestCode = getIntent().getIntExtra(BUNDLE_KEY_REQUEST_CODE, 0);
        // The outcome arrives in onRequestPermissionsResult with this same request code.
        ActivityCompat.requestPermissions(RaveUniversalActivity.this, new String[] {
            permission
        }, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In proxy mode every result is forwarded, whatever its request code. The activity then
        // finishes, because its only job was to relay this one result.
        if (isProxy) {
            RaveSceneContext.fireProxiedActivityResult(requestCode, resultCode, data);
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is started or shown until the SDK reports it is initialized; otherwise the
        // activity closes at once.
        if (!RaveSystemManager.isInitializedInternal()) {
            finish();
            return;
        }

        RaveLog.d(TAG, "Universal Activity created");
        proxyInvoked = savedInstanceState != null && savedInstanceState.getBoolean(STATE_PROXY_INVOKED);
        if (proxyInvoked) {
            // The operation is still running; its result comes to this recreated activity.
            RaveLog.d(TAG, "Proxy has already been invoked");
            isProxy = true;
            return;
        }

        // Window features must be requested before any content is added, so this stays ahead of
        // the fragment transaction and the proxied calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The proxy flag chooses the mode. Within proxy mode, a permission extra takes priority
        // over any proxied Intent or IntentSender.
        if (getIntent().getBooleanExtra(BUNDLE_KEY_IS_PROXY, false)) {
            isProxy = true;
            proxyInvoked = true;

            String permission = getIntent().getStringExtra(BUNDLE_KEY_PROXIED_PERMISSION_REQUEST);
            if (permission != null) {
                runProxiedPermissionRequest(permission);
            }
            else {
                runProxiedIntent();
            }
        }
        else {
            isProxy = false;

            // The fragment class travels as a Serializable Class object; the cast to a Fragment
            // subtype is not checked here.
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) getIntent().getSerializableExtra(BUNDLE_KEY_FRAGMENT_CLASS);
            if (fragmentClass != null) {
                loadFragment(fragmentClass);
            }
            else {
                RaveLog.e(TAG, "No Fragment specified at with Intent extra key BUNDLE_KEY_FRAGMENT_CLASS.");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PROXY_INVOKED, proxyInvoked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // In proxy mode, permission results go to RavePermissionManager rather than
        // RaveSceneContext, and the activity then closes.
        if (isProxy) {
            RavePermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            finish();
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
