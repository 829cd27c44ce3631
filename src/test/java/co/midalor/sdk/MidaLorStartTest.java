package co.midalor.sdk;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.net.action.v2.skin.GGSkinDownloader;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.service.RaveSkinUnzippingService;
import co.midalor.unity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.gameserver.StandInGameServer;

/**
 * The SDK's start: initialization with a config JSON or the manifest, its error paths, the
 * activity lifecycle hooks as the Unity activity calls them, and the app config with its skin.
 */
@RunWith(RobolectricTestRunner.class)
public class MidaLorStartTest {
    /**
     * The Robolectric application; tests edit its shadowed package info to change manifest
     * meta-data and requested permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The plain constructor starts only the server, so each test initializes the SDK itself.
     */
    @Rule
    public final SdkTestKit kit = new SdkTestKit();

    @Test
    public void initWithConfigLogsInAGuest() throws Exception {
        // An empty extra gives the base config: this server's URL, application "demo", auto guest
        // login on and cross-app login off.
        kit.start("");
        assertTrue(MidaLor.isInitialized());
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertFalse(MidaLor.isAuthenticated());
        assertFalse(MidaLor.isPersonalized());
        assertNotNull(sid());
        // For a guest the volatile id and the current user's id are the same value.
        assertEquals(MidaLor.getCurrentUser().getRaveId(), MidaLor.getVolatileRaveId());
        // The device id is set asynchronously, so await idles the main looper for up to 10 s until
        // it appears.
        await(() -> MidaLor.getDeviceId() != null);
        assertEquals("3.11.3", MidaLor.getSDKVersion());

        // A second init does not start over; its listener gets an error, and init returns that
        // error.
        assertTrue(init(kit.config("")).getMessage().endsWith("MidaLor is already initialized"));
    }

    @Test
    public void initializeRaveReadsTheManifest() throws Exception {
        Bundle metaData = new Bundle();
        // The trailing slash is given here, and the check at the end of the test expects the
        // stored URL without it.
        metaData.putString("RaveServerURL", kit.server.getUrl() + "/");
        metaData.putString("RaveApplicationID", "demo");
        metaData.putBoolean("RaveAutoGuestLogin", true);
        // Replacing the meta-data on the shadow package info is what makes initializeRave read
        // these keys.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        ok(l -> MidaLor.initializeRave(app, l));
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertNotNull(sid());
        assertEquals(kit.server.getUrl(), RaveSettings.get(RaveSettings.General.ServerURL));
    }

    @Test
    public void badConfigOrMissingPermissionFailsAndARetryWorks() throws Exception {
        List<RaveLoginStatusListener.RaveLoginStatus> statuses = new ArrayList<>();
        // The listener is set before the failing inits, so the final check proves that none of
        // them reported a login status.
        MidaLor.setLoginListener((status, e) -> statuses.add(status));
        assertTrue(init("{\"RaveApplicationID\":\"demo\"}").getMessage().contains("RaveServerURL"));
        // Malformed JSON also ends in an error, not an exception.
        assertNotNull(init("{not json"));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Kept so that the retry below runs with the real permissions.
        String[] permissions = info.requestedPermissions;
        // With only these two permissions declared, the permission check fails.
        info.requestedPermissions = new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        assertTrue(init(kit.config("")).getMessage().contains("Required permissions not set"));
        assertFalse(MidaLor.isInitialized());
        // While the SDK is uninitialized, getManager throws instead of returning null.
        assertThrows(RuntimeException.class, MidaLor::getManager);

        info.requestedPermissions = permissions;
        kit.start("");
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertNotNull(sid());
        // Only the successful start reported a status, and it reported exactly one LOGGED_IN.
        assertEquals(List.of(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN), statuses);
    }

    @Test
    public void restartKeepsTheSignedInUser() throws Exception {
        kit.start("");
        ok(l -> MidaLor.authenticationManager.signUpWithEmail("fay@example.com", "pw", l));
        ok(l -> MidaLor.authenticationManager.signInWithEmail("fay@example.com", "pw", l));
        String fay = MidaLor.getCurrentUser().getRaveId();
        String session = sid();

        // After destroy and start, both the signed-in user and the session id come back unchanged.
        MidaLor.destroy();
        kit.start("");
        assertEquals(fay, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isAuthenticated());
        assertEquals(session, sid());
    }

    @Test
    public void unreachableServerLeavesALocalGuestWhoIsLoggedInAtTheNextStart() throws Exception {
        // Port 0 lets the server take a free port; stopping it at once leaves a URL on which
        // nothing listens.
        StandInGameServer gone = StandInGameServer.start(0);
        gone.stop();
        // The extra key comes after the base RaveServerURL, and the later key wins.
        kit.start("\"RaveServerURL\":\"" + gone.getUrl() + "\"");
        assertTrue(MidaLor.isInitialized());
        assertTrue(MidaLor.isLoggedInAsGuest());
        // No session: the guest exists only locally.
        assertNull(sid());
        String guest = me();

        MidaLor.destroy();
        List<RaveLoginStatusListener.RaveLoginStatus> statuses = new ArrayList<>();
        MidaLor.setLoginListener((status, e) -> statuses.add(status));
        // The second start against the live server logs the stored guest in asynchronously.
        kit.start("");
        await(() -> sid() != null);
        // The server session is opened for the same guest id rather than for a new guest.
        assertEquals(guest, me());
        assertEquals(List.of(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN), statuses);
    }

    /** A plugin that records the start and stop calls the SDK passes on. */
    private static final class Recorder extends RaveConnectPluginBase {
        final List<String> events = new ArrayList<>();

        @Override
        public String getKeyName() {
            return "Recorder";
        }

        @Override
        public String getDisplayName() {
            return "Recorder";
        }

        @Override
        public void checkReadiness(RaveAuthenticationManager.RaveReadinessListener listener) {
            // Reports the plugin as not ready.
            listener.onComplete(false, null);
        }

        @Override
        public void onStart(Activity activity) {
            events.add("start " + activity.getLocalClassName());
        }

        @Override
        public void onStop() {
            events.add("stop");
        }
    }

    @Test
    public void unityActivityLifecycleReachesTheSdk() throws Exception {
        Recorder recorder = new Recorder();
        RaveAuthentication.registerConnectPlugin(recorder);
        // The activity is already running when the SDK starts, and the start passes it to the
        // plugin's onStart once.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        kit.start("");
        assertSame(first.get(), MidaLor.getManager().getCurrentActivity());
        assertEquals(List.of("start co.midalor.unity.MainActivity"), recorder.events);

        Configuration landscape = new Configuration(first.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        MainActivity unity = first.get();
        // The same instance stays current through the change, yet the plugin still sees a stop
        // followed by a start.
        first.configurationChange(landscape);
        assertSame(unity, MidaLor.getManager().getCurrentActivity());
        assertEquals(List.of("start co.midalor.unity.MainActivity", "stop", "start co.midalor.unity.MainActivity"), recorder.events);

        // A newer activity takes over; the older one stopping leaves the SDK running.
        recorder.events.clear();
        // The second activity resumes before the first one stops.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Stopping an activity that is no longer current reaches neither the SDK's current
        // activity nor the plugin.
        first.pause().stop();
        assertSame(second.get(), MidaLor.getManager().getCurrentActivity());
        assertEquals(List.of(), recorder.events);
        // Only the current activity's stop is passed on to the plugin.
        second.pause().stop();
        assertEquals(List.of("stop"), recorder.events);
    }

    @Test
    public void appConfigAndSkinAreFetchedAtStart() throws Exception {
        kit.start("\"RaveAutoInstallConfigUpdates\":true");
        // The application config is fetched at start, and its bundle carries an md5.
        assertNotNull(MidaLor.getManager().getConfigManager().getApplicationConfig().getConfigBundle().getMd5());

        // The skin download starts the service asynchronously; Robolectric only records the
        // intent, so the test runs the service itself.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent unzip = shadowOf(app).getNextStartedService();
        assertEquals(RaveSkinUnzippingService.class.getName(), unzip.getComponent().getClassName());
        // Flags 0 and start id 1.
        Robolectric.buildService(RaveSkinUnzippingService.class, unzip).create().startCommand(0, 1);
        File config = new File(Constants.getSkinDefaultDirectoryPath(app), "config.json");
        await(config::exists);
        assertEquals("{\"app_uuid\":\"demo\"}", new String(Files.readAllBytes(config.toPath()), "UTF-8"));

        // A restart with no intent or a content URI that finds no file unzips nothing; a zip may
        // list its files without their directories.
        RaveSkinUnzippingService service = Robolectric.buildService(RaveSkinUnzippingService.class).create().get();
        // A null intent, as when the system restarts the service.
        service.onStartCommand(null, 0, 2);
        service.onStartCommand(new Intent().putExtra(GGSkinDownloader.SKIN_FILE_PATH_KEY, "content://none/skin.zip"), 0, 3);
        File zip = File.createTempFile("skin", ".zip");
        // The zip holds only the entry "css/skin.css", with no "css/" directory entry.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("css/skin.css"));
        }
        service.onStartCommand(new Intent().putExtra(GGSkinDownloader.SKIN_FILE_PATH_KEY, zip.getPath()), 0, 4);
        // The service ends start id 4 with stopSelf(4), which marks the unzip of this zip as done.
        await(() -> shadowOf(service).getStopSelfId() == 4);
        // The css directory was created even though the zip did not list it.
        assertTrue(new File(Constants.getSkinDefaultDirectoryPath(app), "css/skin.css").exists());
    }
}
