package co.midalor.unity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.galvarex.AndroidStore;
import com.galvarex.AndroidStoreInterface;
import com.galvarex.ArrayHolder;
import com.galvarex.NetworkStateReceiver;
import com.galvarex.Parameters;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Constructor;
import java.util.Arrays;

/**
 * The start example: runs the com.galvarex plugin in its host, as Unity drives it, and prints
 * what reached UnitySendMessage (printed by the UnityPlayer stand-in) and the values Unity reads.
 * Start it with: mvn -q test -Dtest=HostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String what, Object value) {
        System.out.println("Unity reads " + what + " = " + (value instanceof ArrayHolder
                ? Arrays.toString(((ArrayHolder) value).GetArray()) : value));
    }

    @Test
    public void run() throws Exception {
        // The host's part: the store's catalog (Play Console's job) and the Unity activity.
        BillingClient.registerProduct("coins_100", BillingClient.ProductType.INAPP, "100 coins", "$0.99", 990000, "USD");
        BillingClient.registerProduct("vip_monthly", BillingClient.ProductType.SUBS, "VIP membership", "$4.99", 4990000, "USD");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        // Unity: new AndroidJavaObject("com.galvarex.AndroidStore"); JNI ignores the package-private constructor.
        Constructor<AndroidStore> constructor = AndroidStore.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AndroidStore store = constructor.newInstance();
        store.Init(false, "AndroidStore");
        idle();
        AndroidStoreInterface unity = store.GetInterface();

        store.RequestProductInfo(new String[] {"coins_100", "gems_500"}, new String[] {"vip_monthly"});
        idle();
        AndroidStoreInterface.ProductInfoHolder info = unity.GetProductInfo();
        show("GetProductInfo().GetIap()", info.GetIap());
        show("GetProductInfo().GetSubs()", info.GetSubs());

        store.Purchase("coins_100", false);
        idle();
        show("GetPurchaseFailedMessage()", unity.GetPurchaseFailedMessage());

        store.QueryPurchases();
        idle();
        show("GetPurchasesInfo().GetPurchaseItemList()", unity.GetPurchasesInfo().GetPurchaseItemList());
        show("GetPendingInfo().GetPurchaseItemList()", unity.GetPendingInfo().GetPurchaseItemList());

        // Unity: a C# AndroidJavaProxy of INetworkStateUnityCallback.
        NetworkStateReceiver network = new NetworkStateReceiver();
        network.SetListener(active -> System.out.println("Unity hears INetworkStateUnityCallback.StatusChanged(" + active + ")"));
        // The host's part: the device's network comes up.
        ConnectivityManager connectivity = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(1));
        show("NetworkStateReceiver.IsConnected()", network.IsConnected());

        show("Parameters.getAppName()", Parameters.getAppName());
        show("Parameters.getAppShortName()", Parameters.getAppShortName());
        show("Parameters.getDevice()", Parameters.getDevice());
        show("Parameters.getDeviceOdin1()", Parameters.getDeviceOdin1());
        show("Parameters.getLocaleTag()", Parameters.getLocaleTag());
        show("Parameters.getSdkVersion()", Parameters.getSdkVersion());
        System.out.println(UnityPlayer.sentMessages.size() + " messages reached UnitySendMessage");
        network.Shutdown();
        store.Cleanup();
        idle();
    }
}
