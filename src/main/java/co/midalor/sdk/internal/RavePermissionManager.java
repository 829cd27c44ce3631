/*
 * Routes runtime permission checks and requests either to a pluggable PermissionHandler, when one
 * is installed, or to default behaviour built on the AndroidX compat helpers. A default request
 * takes the next request code, stores its callback under that code in a static map, and starts
 * RaveUniversalActivity with extras that carry the permission and the code.
 * onRequestPermissionsResult later looks the code up, removes it and invokes the callback. The
 * explanation overload can first show a dialog and then fall through to the plain request or
 * report a denial itself.
 */
package co.midalor.sdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveUniversalActivity;

import java.util.HashMap;

public class RavePermissionManager {

    /**
     * When non-null, checkPermission, both requestPermission overloads and
     * shouldShowRequestPermissionRationale hand the whole call to it, so neither callbackMap nor
     * the proxy activity is used; onRequestPermissionsResult does not consult it.
     */
    public static PermissionHandler permissionHandler;

    /**
     * Pending callbacks keyed by request code; requestPermission adds an entry and
     * onRequestPermissionsResult takes it out.
     */
    private static HashMap<Integer, PermissionRequestCallback> callbackMap = new HashMap<Integer, PermissionRequestCallback>();

    private static final int MAX_REQ_CODE = 255;
    private static int reqCode = 0;

    public static boolean checkPermission(Context context, String permission) {

        if (permissionHandler != null) {
            return permissionHandler.checkPermission(context, permission);
        }

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // remove rather than get, so a repeated result for the same code finds nothing, and an
        // unknown code is ignored.
        PermissionRequestCallback callback = callbackMap.remove(requestCode);

        if (callback != null) {
            callback.onRequestCompleted(permissions, grantResults);
        }
    }

    public static void requestPermission(final Activity activity, final String permission, final PermissionRequestCallback callback) {

        if (permissionHandler != null) {
            permissionHandler.requestPermission(activity, permission, callback);
            return;
        }

        // Codes start at 0 and wrap around after MAX_REQ_CODE.
        int requestCode = reqCode++;
        // Example: with reqCode at 255 the request gets 255, reqCode becomes 256, which exceeds
        // MAX_REQ_CODE, so the next request gets 0; codes stay within 0 to 255.
        if (reqCode > MAX_REQ_CODE) {
            reqCode = 0;
        }

        // Stored before the activity starts so the entry exists when the result comes back; a null
        // callback is stored too and is then skipped on completion.
        callbackMap.put(requestCode, callback);

        // the request itself is carried out by a proxy activity
        Intent intent = new Intent(activity, RaveUniversalActivity.class);
        intent.putExtra("co.midalor.sdk.RaveUniversalActivity.IsProxy", true);
        intent.putExtra("co.midalor.sdk.RaveUniversalActivity.ProxiedPermissionRequest", permission);
        // This code is the key the result must carry back to onRequestPermissionsResult for the
        // callback to be found.
        intent.putExtra("co.midalor.sdk.RaveUniversalActivity.RequestCode", requestCode);
        activity.startActivity(intent);
    }

    public static void requestPermission(final Activity activity, final String permission, final String explanationString, final PermissionRequestCallback callback) {

        if (permissionHandler != null) {
            permissionHandler.requestPermission(activity, permission, explanationString, callback);
            return;
        }

        // With no explanation, or when the system says no rationale is needed, no dialog is shown
        // and the plain request runs.
        if (explanationString == null || shouldShowRequestPermissionRationale(activity, permission) == false) {
            requestPermission(activity, permission, callback);
            return;
        }

        // The explanation is used as a lookup key for RaveAssetsContext, just as the literal keys
        // for the button labels are.
        CharSequence message = RaveAssetsContext.getInstance().getString(activity, explanationString);
        CharSequence okButtonText = RaveAssetsContext.getInstance().getString(activity, "Ok");
        CharSequence cancelButtonText = RaveAssetsContext.getInstance().getString(activity, "Cancel");

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ok takes the same path as a request without explanation, so the callback
                        // runs later from onRequestPermissionsResult.
                        requestPermission(activity, permission, callback);
                    }
                })
                .setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports a denial at once without any system request.
                        if (callback != null) {
                            // Single-element arrays give the same shape as a real one-permission
                            // result, so callbacks can read index 0 either way.
                            callback.onRequestCompleted(new String[] {permission}, new int[] {PackageManager.PERMISSION_DENIED});
                        }
                    }
                })
                .create()
                .show();
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {

        if (permissionHandler != null) {
            return permissionHandler.shouldShowRequestPermissionRationale(activity, permission);
        }

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public interface PermissionRequestCallback {
        void onRequestCompleted(String[] permissions, int[] grantResults);
    }

    /**
     * Replacement for all default permission logic; the two request methods must report through
     * the callback themselves.
     */
    public interface PermissionHandler {
        boolean shouldShowRequestPermissionRationale(Activity activity, String permission);
        boolean checkPermission(Context context, String permission);
        void requestPermission(Activity activity, String permission, PermissionRequestCallback callback);
        void requestPermission(Activity activity, String permission, String explanationString, PermissionRequestCallback callback);
    }
}
