package co.midalor.unity;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.util.logger.RaveLog;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers the Unity bridge calls share: the check before the SDK starts and the way results go
 * back to Unity. A result reaches Unity as {@code UnitySendMessage(className, methodName, json)},
 * where json is {@code {"id":"<purchaseId>"}} on success and
 * {@code {"id":"<purchaseId>","error":{"code":<n>,"message":"<text>"}}} on failure; the id is the
 * one Unity passed in, so it can match the answer to its call.
 */
public class MidaLorStatics {

    private static final String TAG = "MidaLorStatics";

    /**
     * Checks what the SDK needs from Unity before it starts: the activity the game runs in, which
     * the scene pack is set up on and the scenes are shown in.
     *
     * @throws RaveException when Unity has no current activity
     */
    public static void MidaLorPreInit() throws RaveException {
        if (UnityPlayer.currentActivity == null) {
            throw new RaveException("MidaLor cannot start: Unity has no current activity (UnityPlayer.currentActivity)");
        }
        RaveLog.i(TAG, "Starting MidaLor for Unity activity " + UnityPlayer.currentActivity.getClass().getName());
    }

    /**
     * Sends the outcome of a call to Unity.
     *
     * @param unityCallbackClassName the game object that receives the message
     * @param unityCallbackMethodName the method of that game object
     * @param purchaseId the id Unity gave the call, sent back as "id"
     * @param error null on success, otherwise the error, sent as "error"
     */
    public static void UnityCompletionCallback(String unityCallbackClassName, String unityCallbackMethodName, String purchaseId, RaveException error) {
        JSONObject message = new JSONObject();
        try {
            message.put("id", purchaseId == null ? "" : purchaseId);
            if (error != null) {
                JSONObject errorJson = new JSONObject();
                errorJson.put("code", error.getErrorCode());
                errorJson.put("message", error.getMessage() == null ? "" : error.getMessage());
                message.put("error", errorJson);
            }
        } catch (JSONException e) {
            RaveLog.e(TAG, "Could not write the result for " + unityCallbackClassName + "." + unityCallbackMethodName, e);
        }
        UnityPlayer.UnitySendMessage(unityCallbackClassName, unityCallbackMethodName, message.toString());
    }

    /**
     * Makes a completion listener that sends its outcome to Unity through
     * {@link #UnityCompletionCallback}.
     */
    public static RaveCompletionListener CompletionCallback(final String unityCallbackClassName, final String unityCallbackMethodName, final String purchaseId) {
        return new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                UnityCompletionCallback(unityCallbackClassName, unityCallbackMethodName, purchaseId, error);
            }
        };
    }
}
