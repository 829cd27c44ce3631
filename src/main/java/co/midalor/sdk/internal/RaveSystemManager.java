/*
 * Process-wide singleton that builds and owns the SDK core. init creates a session mediator over a
 * SQLite-backed DAO session, loads settings from the manifest and then from the JSON stream,
 * verifies permissions and required settings, and builds the controller registry with the server
 * and the five API controllers. Most managers are created lazily from the shared mediator, so
 * getters that touch mMediator need init to have run first. onStart and onStop drive the scene
 * view manager, scheduler and scene client, and onStop relies on init having created the scene
 * client. destroy closes the database and clears the singleton.
 */
package co.midalor.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveRootViewSource;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.cache.RaveCachePolicy;
import co.midalor.sdk.internal.config.JsonSettingsLoader;
import co.midalor.sdk.internal.config.ManifestSettingsLoader;
import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.db.DbOpenHelper;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.ServerType;
import co.midalor.sdk.internal.net.action.v2.CommonApiController;
import co.midalor.sdk.internal.net.action.v2.applications.ApplicationApiController;
import co.midalor.sdk.internal.net.action.v2.groups.GroupsApiController;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.users.UserApiController;
import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.sdk.internal.net.controllers.ManagersController;
import co.midalor.sdk.internal.net.servers.rave.RaveServer;
import co.midalor.sdk.internal.scheduler.RaveScheduler;
import co.midalor.sdk.ui.RaveSceneClient;
import co.midalor.sdk.ui.RaveSceneViewManager;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.AbstractDao;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public class RaveSystemManager {

    private static final String DB_NAME = "rave-core-db";
    private static final String TAG = RaveSystemManager.class.getSimpleName();
    /**
     * These are normal Android permissions, granted at install when declared in the manifest, so
     * checkPermissions only tests that the manifest declares them.
     */
    private static final String[] requiredAutoGrantPermissions = {android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE};

    /**
     * onStart does nothing while this is false; it is set through setIsInitializedInternal and
     * reset by destroy.
     */
    private static boolean isInitializedInternal = false;
    private static final Object mLock = new Object();
    private static volatile RaveSystemManager mInstance;

    private RaveApplicationManager mApplicationManager;
    private RaveCommonManager mCommonManager;
    private RaveMeManager mMeManager;
    private RaveUserManager mUserManager;
    private RaveGroupsApiManager mGroupsManager;
    private RaveSessionMediator mMediator;
    private RaveSceneViewManager sceneViewManager;
    private RaveSceneClient sceneClient;

    private ManagersController mManagerController;

    private RaveServerGateway serverGateway;

    private Activity mCurrentActivity;

    private RaveScheduler scheduler;
    private RaveDeviceIDManager deviceIdManager;
    private RaveCachePolicy cachePolicy;

    private RaveConfigManager mConfigManager;

    private RaveRootViewSource rootViewSource;

    private RaveSystemManager() {}


    private static boolean checkPermissions(Context context) {

        // Settings must already be loaded, since this flag is read from RaveSettings.
        if (RaveSettings.getAsBoolean(RaveSettings.Android.SkipPermissionChecks) == true) { // developer explicitly wants to skip permission checks
            return true;
        }

        boolean allGranted = true;

        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();

        // Every permission is checked and each missing one is logged, instead of stopping at the
        // first.
        for (String permission : requiredAutoGrantPermissions) {
            if (pm.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                RaveLog.e(TAG, "Required permission: '" + permission + "' not granted. Please add this to AndroidManifest.xml");
            }
        }

        return allGranted;
    }


    /**
     * After destroy sets mInstance to null, the next call builds a fresh instance whose fields are
     * all null.
     */
    public static RaveSystemManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                synchronized (mLock) {
                    mInstance = new RaveSystemManager();

                }
            }
            return mInstance;
        }
    }

    private SQLiteDatabase getSQLiteDatabase(Context context) {
        // Each call makes a new helper and opens the database for writing.
        DbOpenHelper helper = new DbOpenHelper(context, DB_NAME, null);
        return helper.getWritableDatabase();
    }

    public static boolean isInitializedInternal() {
        return isInitializedInternal;
    }

    public static void setIsInitializedInternal(boolean isInitializedInternal) {
        RaveSystemManager.isInitializedInternal = isInitializedInternal;
    }

    /**
     * Requires init, since it reads the DAO session from mMediator; it deletes every stored row of
     * that entity.
     */
    public void clearEnityCache(Class<?> entityClass) {
        AbstractDao<?, ?> dao = mMediator.getDaoSession().getDao(entityClass);
        if (dao != null) {
            dao.deleteAll();
        }
    }

    protected void controllerRegistry(Class<? extends AbsApiController<?>> controller) throws IllegalArgumentException, NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException, Exception {

        // Before init there is no registry, so registration is silently skipped.
        if (mManagerController != null) {
            mManagerController.addToRegistry(controller);
        }

    }

    public void destroy() {
        if (mMediator != null) {
            try {
                mMediator.getDaoSession().getDatabase().close();
            } catch (Throwable t) {
                RaveLog.e(TAG, t.getMessage(), t);
            }

        }

        // Only the static references are cleared; code still holding the old instance keeps its
        // fields.
        mInstance = null;
        isInitializedInternal = false;
    }

    public Context getApplicationContext() {
        return getMediator().getContext();
    }

    /**
     * Each lazy manager is bound to the mediator current at creation, which is why init clears
     * these fields before they are used again.
     */
    public RaveApplicationManager getApplicationManager() {

        if (mApplicationManager == null) {
            mApplicationManager = new RaveApplicationManager(mMediator);
        }

        return mApplicationManager;
    }

    public RaveCachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public RaveCommonManager getCommonManager() {

        if (mCommonManager == null) {
            mCommonManager = new RaveCommonManager(mMediator);
        }

        return mCommonManager;
    }

    public RaveConfigManager getConfigManager() {
        return mConfigManager;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Normally already created and initialised by init; this path only builds one if it was never
     * created.
     */
    public RaveDeviceIDManager getDeviceIdManager() {
        if (deviceIdManager == null) {
            deviceIdManager = new RaveDeviceIDManager(mMediator.getContext());
        }

        return deviceIdManager;
    }

    public RaveGroupsApiManager getGroupsApiManager() {

        if (mGroupsManager == null) {
            mGroupsManager = new RaveGroupsApiManager(mMediator);
        }

        return mGroupsManager;
    }

    public RaveMeManager getMeManager() {

        if (mMeManager == null) {
            mMeManager = new RaveMeManager(mMediator);
        }

        return mMeManager;
    }

    public RaveSessionMediator getMediator() {
        return mMediator;
    }

    /**
     * Returns the same controller that mediator.getApiController gives for a type.
     */
    public <T> T getRegisteredController(Class<T> type) {
        if (mManagerController == null)
            return null;

        return mManagerController.getController(type);
    }

    public RaveRootViewSource getRootViewSource() {
        return rootViewSource;
    }

    public RaveSceneViewManager getSceneViewManager() {
        if (sceneViewManager == null) {
            sceneViewManager = new RaveSceneViewManager(mMediator.getContext());
        }
        return sceneViewManager;
    }

    public RaveScheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new RaveScheduler();
        }

        return scheduler;
    }

    public RaveServerGateway getServerGateway() {
        return serverGateway;
    }


    public RaveUserManager getUsersManager() {

        if (mUserManager == null) {
            mUserManager = new RaveUserManager(mMediator);
        }

        return mUserManager;
    }


    /**
     * The order matters: settings are loaded before checkPermissions and checkRequiredSettings
     * read them, and the registry must exist before controllers are added. Any failure leaves the
     * steps done so far in place.
     */
    public void init(Context context, InputStream jsonStream) throws Exception {
        RaveLog.i(TAG, "Rave Social SDK 3.11.3 initializing on " + Build.MODEL + " API " + Build.VERSION.SDK_INT);


        mMediator = new RaveSessionMediator();
        mMediator.setContext(context);

        SQLiteDatabase db = getSQLiteDatabase(context);
        DaoMaster master = new DaoMaster(db);

        mMediator.setDaoSession(master.newSession());

        ManifestSettingsLoader loader = new ManifestSettingsLoader(context);
        loader.loadSettings();

        JsonSettingsLoader jsonSettingsLoader = new JsonSettingsLoader(context, jsonStream);
        jsonSettingsLoader.loadSettings();

        if (checkPermissions(context) == false) {
            throw RaveException.exception("Required permissions not set in Android manifest.  Please check log for more info.");
        }

        RaveSettings.checkRequiredSettings();

        String serverURL = RaveSettings.get(RaveSettings.General.ServerURL);
        // Only one slash is stripped, so a value ending in "//" keeps one; the result is written
        // back so later readers see the trimmed URL.
        if (serverURL.endsWith("/")) { // strip the trailing slash
            serverURL = serverURL.substring(0, serverURL.length() - 1);
            RaveSettings.set(RaveSettings.General.ServerURL, serverURL);
        }

        // The registry gets the application context, while most other parts here keep the context
        // passed in.
        mManagerController = new ManagersController(context.getApplicationContext());

        mMediator.setManagersController(mManagerController);

        RaveServer raveServer = new RaveServer(context);

        mManagerController.getServiceManager().registerServerByType(ServerType.RAVE, raveServer);

        // Each class registered here can later be fetched by getRegisteredController or the
        // mediator; registration errors escape init.
        controllerRegistry(MeApiController.class);
        controllerRegistry(UserApiController.class);
        controllerRegistry(CommonApiController.class);
        controllerRegistry(GroupsApiController.class);
        controllerRegistry(ApplicationApiController.class);

        serverGateway = new RaveServerGateway(context);


        // Flush all the local managers
        mMeManager = null;
        // These managers still hold the previous mediator, so clearing them makes the lazy getters
        // rebuild them against the new one.
        mUserManager = null;
        mCommonManager = null;
        mGroupsManager = null;
        mApplicationManager = null;
        scheduler = null;

        // reuse an existing device id manager with the new context
        if (deviceIdManager == null) {
            deviceIdManager = new RaveDeviceIDManager(context);
            // init is only called on first creation; a reused manager just receives the new
            // context.
            deviceIdManager.init();
        } else {
            deviceIdManager.setContext(context);
        }

        // The config manager, scene view manager and cache policy are reused across repeated init
        // calls, so they keep the context and mediator from the first one.
        if (mConfigManager == null) {
            mConfigManager = new RaveConfigManager(context, mMediator);
        }

        if (sceneViewManager == null) {
            sceneViewManager = new RaveSceneViewManager(context);
        }

        if (cachePolicy == null) {
            cachePolicy = new RaveCachePolicy(context);
        }

        // Runs on every init, including when the cache policy was reused.
        cachePolicy.onRaveInit();

        // Always replaced, unlike the reused objects above, so onStart and onStop use the newest
        // one.
        sceneClient = new RaveSceneClient(context);

    }

    public void onStart(Activity activity) {
        if (isInitializedInternal()) {
            // The activity is recorded through MidaLor.getManager() before the scene work starts.
            MidaLor.getManager().setCurrentActivity(activity);

            getSceneViewManager().onStart(activity);
            getScheduler().checkTasksAndExecute();

            sceneClient.start();
        }
    }

    public void onStop(Activity activity) {

        Activity currentActivity = getCurrentActivity();

        // Stops unless both activities are known and differ. Example: A starts, then B starts so B
        // is current; when A then stops, A differs from B and nothing is stopped. If either is
        // null, everything is stopped.
        if ((activity != null && currentActivity != null && activity != currentActivity) == false) {
            sceneClient.stop();

            getSceneViewManager().onStop();
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    public void setRootViewSource(RaveRootViewSource source) {
        rootViewSource = source;
    }
}
