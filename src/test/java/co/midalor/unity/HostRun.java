package co.midalor.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;

import com.android.billingclient.api.BillingClient;
import com.galvarex.AndroidStore;
import com.galvarex.AndroidStoreInterface;
import com.galvarex.ArrayHolder;
import com.galvarex.NetworkStateReceiver;
import com.galvarex.Parameters;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.gameserver.StandInGameServer;

/**
 * The start example: plays the host of a Unity game. It starts the stand-in game server, launches
 * MainActivity, calls the demo bridge (RaveDemoStatics) and the com.galvarex plugin the way
 * Unity's C# scripts do, prints what reached UnitySendMessage (printed as it comes by the
 * UnityPlayer stand-in) and the values Unity reads, and saves the login screen as
 * target/login-screen.png.
 * Start it with: mvn -q test -Dtest=HostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class HostRun {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    private static void show(String what, Object value) {
        System.out.println("Unity reads " + what + " = " + (value instanceof ArrayHolder
                ? Arrays.toString(((ArrayHolder) value).GetArray()) : value));
    }

    @Test
    public void run() throws Exception {
        // The host's part: the game's server, and the store's catalog (Play Console's job).
        StandInGameServer server = StandInGameServer.start(0);
        BillingClient.registerProduct("coins_100", BillingClient.ProductType.INAPP, "100 coins", "$0.99", 990000, "USD");
        BillingClient.registerProduct("vip_monthly", BillingClient.ProductType.SUBS, "VIP membership", "$4.99", 4990000, "USD");
        // assets/config.json names a fixed ServerURL; this run's server has a free port, so the
        // setting is put back whenever the SDK's start loads the config over it.
        String url = server.getUrl();
        RaveSettings.set(RaveSettings.General.ServerURL, url);
        RaveSettings.addSettingListener(RaveSettings.General.ServerURL, (key, value) -> {
            if (!url.equals(value)) {
                RaveSettings.set(key, url);
            }
        });
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Unity: the demo bridge starts the SDK with its scene pack, then shows the login screen.
        RaveDemoStatics.RaveDemoInitialize("RaveDemo", "OnInitialized", "init-1");
        await(() -> !UnityPlayer.sentMessages.isEmpty() && MidaLor.isLoggedIn());
        System.out.println("SDK started against " + RaveSettings.get(RaveSettings.General.ServerURL)
                + ", guest logged in: " + MidaLor.isLoggedInAsGuest());
        RaveDemoStatics.RaveDemoShowLoginScene("RaveDemo", "OnLogin", "login-1");
        idle();
        System.out.println("Reached Unity so far: " + UnityPlayer.sentMessages);
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/login-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The login screen is in " + png.getAbsolutePath());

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
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(1));
        show("NetworkStateReceiver.IsConnected()", network.IsConnected());

        show("Parameters.getAppName()", Parameters.getAppName());
        show("Parameters.getAppShortName()", Parameters.getAppShortName());
        show("Parameters.getDevice()", Parameters.getDevice());
        show("Parameters.getDeviceOdin1()", Parameters.getDeviceOdin1());
        show("Parameters.getLocaleTag()", Parameters.getLocaleTag());
        show("Parameters.getSdkVersion()", Parameters.getSdkVersion());
        System.out.println(UnityPlayer.sentMessages.size() + " messages reached UnitySendMessage: " + UnityPlayer.sentMessages);
        network.Shutdown();
        store.Cleanup();
        idle();
        server.stop();
    }
}
