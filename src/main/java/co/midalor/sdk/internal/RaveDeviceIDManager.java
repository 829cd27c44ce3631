/*
 * Chooses a device identifier asynchronously. init asks AdvertisingIdClient for the advertising ID
 * and keeps it unless ad tracking is limited or the ID is empty. In that case, or on failure, it
 * uses ANDROID_ID cut to 32 characters, and if that is empty a random value. getDeviceId returns
 * null until one of the callbacks has run.
 */
package co.midalor.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import co.midalor.util.logger.RaveLog;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RaveDeviceIDManager {
    private static final String TAG = "RaveDeviceIDManager";
    /**
     * Maximum kept length of ANDROID_ID. It also yields the random fallback's 64 bits and base 16.
     */
    private static final int DEVICE_ID_TRUNCATE_LENGTH = 32;
    private Context context;
    private String deviceId;
    
    public RaveDeviceIDManager(Context context) {
        this.context = context;
    }

    /**
     * Tries ANDROID_ID first, truncating anything longer than 32 characters, then falls back to a
     * random value when it is empty.
     */
    private void setDeviceIdFallback() {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(!TextUtils.isEmpty(deviceId)) {
            RaveLog.d(TAG, "ID loaded from ANDROID_ID: " + deviceId);
            if(deviceId.length() > DEVICE_ID_TRUNCATE_LENGTH) {
                deviceId = deviceId.substring(0, DEVICE_ID_TRUNCATE_LENGTH);
            }
        }

        if(TextUtils.isEmpty(deviceId)) {
            // 32 * 2 = 64 random bits written in base 32 / 2 = 16, giving up to 16 hex digits, or
            // fewer when leading bits are zero.
            deviceId = new BigInteger(DEVICE_ID_TRUNCATE_LENGTH * 2, new SecureRandom()).toString(DEVICE_ID_TRUNCATE_LENGTH / 2);
            RaveLog.d(TAG, "ID loaded from SecureRandom: " + deviceId);
        }
    }
    
    // Nothing to upgrade
    public void completeDeviceIdUpgrade() {
        
    }

    public String getDeviceId() {
        return deviceId;
    }
    
    // No legacy device id is kept
    public String getOldDeviceId() {
        return null;
    }
    
    public void init() {
        AdvertisingIdClient.getAdvertisingId(context, new AdvertisingIdClient.Listener() {

            @SuppressLint("HardwareIds")
            @Override
            public void onAdvertisingIdClientFail(Exception exception) {
                setDeviceIdFallback();
            }

            @Override
            public void onAdvertisingIdClientFinish(AdvertisingIdClient.AdInfo adInfo) {
                // Limited ad tracking is treated like an empty ID, so the advertising ID is used
                // only when tracking is allowed and the ID is non-empty.
                if (adInfo.isLimitAdTrackingEnabled() || TextUtils.isEmpty(adInfo.getId())) {                    
                    RaveLog.d(TAG, "User has limitedAdTracking or empty adId");
                    setDeviceIdFallback();
                    
                } else {
                    deviceId = adInfo.getId();
                    RaveLog.d(TAG, "ID loaded from AdvertisingIdClient: " + deviceId);
                }
            }
        });
    }
    
    /**
     * Replaces the context used by a later init or fallback lookup.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
