package co.midalor.sdk.internal.plugin;

import co.midalor.sdk.RaveException;

import com.google.android.gms.common.api.ApiException;

/**
 * A failed Google Sign-In or Play services call, carrying the ApiException as its cause. The
 * message names the status code.
 */
public class RaveGoogleApiException extends RaveException {
    private static final String TAG = "RaveGoogleApiException";
    private static final long serialVersionUID = 1L;

    public RaveGoogleApiException(ApiException exception) {
        super(createErrorString(exception.getStatusCode()), exception);
    }

    /**
     * @return a message for a Google status code, for example "Google API error 7: network error"
     */
    public static String createErrorString(int statusCode) {
        String name;
        switch (statusCode) {
        case 4:
            name = "sign in required";
            break;
        case 7:
            name = "network error";
            break;
        case 8:
            name = "internal error";
            break;
        case 10:
            name = "developer error (check the client id and the app's signing)";
            break;
        case 13:
            name = "error";
            break;
        case 15:
            name = "timeout";
            break;
        case 16:
            name = "canceled";
            break;
        case 12500:
            name = "sign in failed";
            break;
        case 12501:
            name = "sign in canceled";
            break;
        case 12502:
            name = "sign in already in progress";
            break;
        default:
            name = "unknown status";
            break;
        }
        return "Google API error " + statusCode + ": " + name;
    }
}
