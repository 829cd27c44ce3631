package co.midalor.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.midalor.util.logger.RaveLog;

/**
 * Reads the device's advertising id from Google Play services off the main thread and hands the
 * result to a listener on the main thread.
 */
public class AdvertisingIdClient {
    private static final String TAG = "AdvertisingIdClient";

    /**
     * Hears the outcome of {@link #getAdvertisingId(Context, Listener)}.
     */
    public interface Listener {
        /**
         * Called with the advertising id.
         *
         * @param adInfo The id and the limit ad tracking setting
         */
        void onAdvertisingIdClientFinish(AdInfo adInfo);

        /**
         * Called when Play services could not give the id.
         *
         * @param exception Why
         */
        void onAdvertisingIdClientFail(Exception exception);
    }

    /**
     * The advertising id and whether the user limits ad tracking.
     */
    public static class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Reads the advertising id in the background.
     *
     * @param context The context
     * @param listener Hears the id or the failure, on the main thread
     */
    public static void getAdvertisingId(final Context context, final Listener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                            com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                    final AdInfo adInfo = new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdvertisingIdClientFinish(adInfo);
                        }
                    });
                } catch (final Exception e) {
                    RaveLog.w(TAG, "Advertising id not available: " + e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdvertisingIdClientFail(e);
                        }
                    });
                }
            }
        }, TAG).start();
    }
}
