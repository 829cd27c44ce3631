package co.midalor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import co.midalor.sdk.core.RaveAchievementsManager;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveFollowersManager;
import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RavePromotionsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.NetworkAvailableBroadcastReceiver;
import co.midalor.sdk.internal.RaveConfigManager;
import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.RaveAchievementsManagerImpl;
import co.midalor.sdk.internal.core.RaveAppDataKeysManagerImpl;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveContactsManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreAppDataKeys;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreContacts;
import co.midalor.sdk.internal.core.RaveCoreFollowers;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.sdk.internal.core.RaveCoreLeaderboards;
import co.midalor.sdk.internal.core.RaveCoreManager;
import co.midalor.sdk.internal.core.RaveCoreUsers;
import co.midalor.sdk.internal.core.RaveFollowersManagerImpl;
import co.midalor.sdk.internal.core.RaveFriendsManagerImpl;
import co.midalor.sdk.internal.core.RaveGiftsManagerImpl;
import co.midalor.sdk.internal.core.RaveGroupsManagerImpl;
import co.midalor.sdk.internal.core.RaveLeaderboardsManagerImpl;
import co.midalor.sdk.internal.core.RaveLiveContactsDecorator;
import co.midalor.sdk.internal.core.RavePromotionsManagerImpl;
import co.midalor.sdk.internal.core.RaveSharingManagerImpl;
import co.midalor.sdk.internal.core.RaveUserImpl;
import co.midalor.sdk.internal.core.RaveUsersManagerImpl;
import co.midalor.sdk.internal.net.NetworkUtils;
import co.midalor.sdk.internal.net.action.v2.pending.PendingActionSendingBroadcastReceiver;
import co.midalor.sdk.internal.net.action.v2.skin.GGSkinDownloadResultBroadcastReceiver;
import co.midalor.sdk.internal.net.action.v2.skin.GGSkinDownloader;
import co.midalor.sdk.internal.service.ConfigAlarmServiceController;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.ui.RaveDefaultMessageDisplay;
import co.midalor.sdk.ui.RaveImageManager;
import co.midalor.sdk.ui.RaveMessageDisplay;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.xmlscene.view.XMLTextFieldBuilder;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

import com.valrabex.cssengine.CSSEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The MidaLor class is application's main access point to the MidaLor
 * foundation. First order of business is to initialize the foundation so that
 * all the MidaLor APIs can be called from the app. This class also wraps
 * several app entry points.
 */

public class MidaLor {

	public static final String TAG = "MidaLor";

	/**
	 * Application context passed into this Rave System
	 */
	private static Context initContext = null;

	/**
	 * A non-null value is what assertSystemStarted checks. It is assigned before the config fetch
	 * finishes, so guarded calls work before the init listener fires.
	 */
	private static RaveSystemManager systemMgr = null;
	/**
	 * This becomes true only when the wrapped completion listener runs. It is separate from
	 * RaveSystemManager's internal flag, which is set earlier.
	 */
	private static boolean initialized = false;
	private static boolean isDebugMode = false;
	/**
	 * This is held only until initialization hands it to the authentication manager, and then it
	 * is cleared.
	 */
	private static RaveLoginStatusListener loginListener;

	private static RaveProgressDisplay progressDisplay;
	private static RaveMessageDisplay messageDisplay;

	/**
	 * This is a single slot, so a later exception replaces an earlier one that was not yet shown.
	 */
	private static Throwable pendingDisplayException;

	// ========================================================================
	// ========================================================================
	// Rave Core Managers
	// ========================================================================
	// ========================================================================

	/**
	 * Core manager for functionality related to contacts.
	 */
	public static final RaveContactsManager contactsManager = createProxyManager(new InvocationHandler() {

		// Every handler follows the same pattern: it forwards to the matching impl field, which it
		// reads on each call rather than capturing once.
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// The impl field is read at call time, so the fresh instance installed by destroy() is
			// used without replacing this public proxy.
			return callThrough(method, args, contactsManagerImpl);
		}
	}, RaveContactsManager.class, RaveCoreContacts.class);

	public static final RavePromotionsManager promotionsManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, promotionsManagerImpl);
		}
	}, RavePromotionsManager.class);

	/**
	 * Core manager for functionality related to users and profile information.
	 */
	public static final RaveUsersManager usersManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, usersManagerImpl);
		}
	}, RaveUsersManager.class, RaveCoreUsers.class);

	/**
	 * Core manager for functionality related to achievements.
	 */
	public static final RaveAchievementsManager achievementsManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, achievementsManagerImpl);
		}
	}, RaveAchievementsManager.class);

	/**
	 * Core manager for functionality related to leaderboards.
	 */
	public static final RaveLeaderboardsManager leaderboardsManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, leaderboardsManagerImpl);
		}
	}, RaveLeaderboardsManager.class, RaveCoreLeaderboards.class);

	/**
	 * Core manager for functionality related to sharing.
	 */
	public static final RaveSharingManager sharingManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, sharingManagerImpl);
		}
	}, RaveSharingManager.class);

	/**
	 * Core manager for functionality related to gifts.
	 */
	public static final RaveGiftsManager giftsManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, giftsManagerImpl);
		}
	}, RaveGiftsManager.class);

	/**
	 * Core manager for functionality related to authentication.
	 */
	public static final RaveAuthenticationManager authenticationManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, authenticationManagerImpl);
		}
	}, RaveAuthenticationManager.class, RaveCoreAuthentication.class);

	/**
	 * Core manager for functionality related to friends.
	 */
	public static final RaveFriendsManager friendsManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, friendsManagerImpl);
		}
	}, RaveFriendsManager.class, RaveCoreFriends.class);

	/**
	 * Core manager for functionality related to followers.
	 */
	public static final RaveFollowersManager followersManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, followersManagerImpl);
		}
	}, RaveFollowersManager.class, RaveCoreFollowers.class);

	/**
	 * Core manager for functionality related to AppDataKeys.
	 */
	public static final RaveAppDataKeysManager appDataKeysManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, appDataKeysManagerImpl);
		}
	}, RaveAppDataKeysManager.class, RaveCoreAppDataKeys.class);

	/**
	 * Core manager for functionality related to Groups.
	 */
	public static final RaveGroupsManager groupsManager = createProxyManager(new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return callThrough(method, args, groupsManagerImpl);
		}
	}, RaveGroupsManager.class);

	/**
	 * These are the targets of the proxies above. They have no initializers, so the static block
	 * below sets them. The handlers read them on every call, so they can be swapped without
	 * touching the public fields.
	 */
	private static RaveContactsManager contactsManagerImpl;
	private static RavePromotionsManager promotionsManagerImpl;
	private static RaveUsersManager usersManagerImpl;
	private static RaveAchievementsManager achievementsManagerImpl;
	private static RaveLeaderboardsManager leaderboardsManagerImpl;
	private static RaveSharingManager sharingManagerImpl;
	private static RaveGiftsManager giftsManagerImpl;
	private static RaveAuthenticationManager authenticationManagerImpl;
	/**
	 * This is typed as the concrete class because initialization calls setLiveContactsDecorator,
	 * which the manager interface does not expose.
	 */
	private static RaveFriendsManagerImpl friendsManagerImpl;
	private static RaveFollowersManagerImpl followersManagerImpl;
	private static RaveAppDataKeysManager appDataKeysManagerImpl;
	private static RaveGroupsManager groupsManagerImpl;

	static {
		// Static fields initialize in textual order, so the proxies exist first and this block
		// then fills their targets. No handler can run before this point.
		createDefaultManagerImplementations();
	}

	// ========================================================================
	// ========================================================================
	// BEGIN LIFECYCLE EVENTS
	// ========================================================================
	// ========================================================================

	private static void createDefaultManagerImplementations() {
		// Managers start with a null argument. Each gets its context later through
		// RaveCoreManager.setContext during initialization.
		contactsManagerImpl = new RaveContactsManagerImpl(null);
		promotionsManagerImpl = new RavePromotionsManagerImpl(null);
		usersManagerImpl = new RaveUsersManagerImpl(null);
		achievementsManagerImpl = new RaveAchievementsManagerImpl(null);
		leaderboardsManagerImpl = new RaveLeaderboardsManagerImpl(null);
		sharingManagerImpl = new RaveSharingManagerImpl(null);
		giftsManagerImpl = new RaveGiftsManagerImpl(null);
		authenticationManagerImpl = new RaveAuthenticationManagerImpl(null);
		friendsManagerImpl = new RaveFriendsManagerImpl(null);
		followersManagerImpl = new RaveFollowersManagerImpl(null);
		appDataKeysManagerImpl = new RaveAppDataKeysManagerImpl(null);
		groupsManagerImpl = new RaveGroupsManagerImpl(null);
	}

	/**
	 * Builds a proxy that implements the partial managers, the public manager interface and
	 * RaveCoreManager. This is why the code can cast one public field to RaveCoreManager,
	 * RaveCoreAuthentication and similar types.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T createProxyManager(InvocationHandler ih, Class<T> clazz, Class<?>... partialManagers) {
		T proxyManager = null;

		// Create a combined set of interfaces from the partial managers and
		// this
		// specific manager
		List<Class<?>> interfacesList = new ArrayList<Class<?>>(partialManagers.length + 2);

		for (int i = 0; i < partialManagers.length; i++) {
			interfacesList.add(partialManagers[i]);
		}

		// RaveCoreManager is always added last. When interfaces share a method, Proxy passes the
		// Method from the first interface that declares it. callThrough matches only by name and
		// parameter types, so the order does not change which impl method runs.
		interfacesList.add(clazz);
		interfacesList.add(RaveCoreManager.class);
		Class<?>[] managerClasses = interfacesList.toArray(new Class<?>[] {});
		// Every listed interface must be visible from the class loader of clazz, or getProxyClass
		// throws.
		Class<?> managerClazz = Proxy.getProxyClass(clazz.getClassLoader(), managerClasses);

		try {
			Constructor<?> constructor = managerClazz.getConstructor(new Class[] {
					InvocationHandler.class
			});
			// On any failure this logs and returns null, so the public manager field stays null
			// and its first use throws NullPointerException.
			proxyManager = (T) constructor.newInstance(ih);
		} catch (Exception e) {
			RaveLog.e(TAG, "Error creating contacts manager proxy", e);
		}

		return proxyManager;
	}

	private static Object callThrough(Method method, Object[] args, Object impl) throws Throwable {
		// getMethod finds only public methods. The impl's runtime class must publicly declare or
		// inherit a method with the same name and parameter types as every proxied method,
		// including those of RaveCoreManager and Object, or NoSuchMethodException is thrown.
		Method methodCallthrough = impl.getClass().getMethod(method.getName(), method.getParameterTypes());
		// An exception thrown by the impl arrives as InvocationTargetException. Its cause is
		// rethrown, so callers of the proxy get the impl's own RuntimeException (for example
		// RaveAlreadyAuthenticatedException) rather than an UndeclaredThrowableException.
		try {
			return methodCallthrough.invoke(impl, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// ========================================================================
	// ========================================================================
	// BEGIN CUSTOM PLUGIN REGISTRATION AND USED CLASS RESOLUTION
	// ========================================================================
	// ========================================================================

	/**
	 * Used to add or override custom view attributes. Attributes added with
	 * the same name will overwrite the previous ones for that attribute name.
	 * 
	 * @param name the name of the xml attribute to add the handler.
	 * @param attributeClass the class used to handle the custom xml attribute.
	 */
	public static void addCustomViewAttribute(String name, Class<? extends IXMLSceneAttribute> attributeClass) {
		(XMLSceneAttributeFactory.getInstance()).addAttribute(name, attributeClass);
	}

	/**
	 * AddCustomViewBuilder will take an xml tag name and class that will be
	 * used to build instances of the named xml view. NOTE: Any pre-existing
	 * view builder registered to the same name will be overridden. General use
	 * is for developing custom plugins used in conjuction with the Rave SDK to
	 * introduce new UI components settable through the style xml.
	 * 
	 * @param name the name of the xml view
	 * @param viewClass the class to be used as the builder for that view
	 */
	public static void addCustomViewBuilder(String name, Class<? extends IXMLSceneConcreteViewBuilder> viewClass) {
		(XMLSceneViewFactory.getInstance()).addBuilder(name, viewClass);
	}

	/**
	 * Ensures that the Rave System has been started. Will throw a
	 * RuntimeException if not initialized.
	 */
	private static void assertSystemStarted() {
		// This checks systemMgr, not the initialized flag, so it passes as soon as initialization
		// has created the system manager.
		if (systemMgr == null) {
			throw new RuntimeException(
					"Rave is not initialized.  You must call MidaLor.initializeRave() first.  Check for errors if you already attempted initialization.");
		}
	}

	/**
	 * Initializes the Rave System and uses the default internal configuration by default.
	 * 
	 * @param context Android application context as supplied by the running
	 *            application where the foundation will exist.
	 */
	public static void initializeRave(Context context) {
		initializeRaveWithConfig(context, null, null);
	}

	/**
	 * Initializes the Rave System and uses the default internal configuration by default.
	 * 
	 * @param context Android application context as supplied by the running
	 *            application where the foundation will exist.
	 * @param listener The completion listener used to report the completion of
	 *            Rave System initialization.
	 */
	public static void initializeRave(Context context, RaveCompletionListener listener) {
		initializeRaveWithConfig(context, null, listener);
	}

	/**
	 * Initializes the Rave System with the provided configuration and uses the default internal config by default.
	 * 
	 * @param context Android application context as supplied by the running
	 *            application where the foundation will exist.
	 * 
	 * @param configStream An optional stream from an InputStream will be read from and utilized for MidaLor initialization. 
	 */
	public static void initializeRaveWithConfig(Context context, InputStream configStream) {
		initializeRaveWithConfig(context, configStream, null);
	}

	/**
	 * Initializes the Rave System with the provided configuration and uses the default internal config by default.
	 * 
	 * @param context Android application context as supplied by the running application where the foundation will exist.
	 * @param customConfig An optional stream from an InputStream will be read from and utilized for MidaLor initialization.
	 * @param listener The completion listener used to report the completion of Rave System initialization.
	 */
	public static void initializeRaveWithConfig(Context context, InputStream customConfig, final RaveCompletionListener listener) {

		// A second call is rejected. The listener receives a RaveException instead of
		// initialization running again.
		if (RaveSystemManager.isInitializedInternal()) {
			RuntimeException exception = new RuntimeException("MidaLor is already initialized");
			RaveLog.e(TAG, exception.getLocalizedMessage());

			if (listener != null) {
				listener.onComplete(new RaveException(exception));
			}
			return;
		}

		// This block runs only while systemMgr is null, that is, once per lifetime until destroy()
		// clears it.
		if (systemMgr == null) {
			RaveLog.d(TAG, "Initializing Rave System internals");
			// The log level is applied before anything else logs. The listener keeps it in sync
			// with later setting changes.
			RaveLog.setLogLevel(RaveSettings.get(RaveSettings.General.LogLevel));

			RaveSettings.addSettingListener(RaveSettings.General.LogLevel, new RaveSettings.RaveSettingListener() {
				@Override
				public void onSettingChanged(String settingKey, String currentValue) {
					RaveLog.setLogLevel(currentValue);
				}
			});

			// The Application is kept instead of an Activity so this static field does not hold a
			// finished Activity.
			initContext = context;
			// get Application context since Activity has reference to Application Context
			if (context instanceof Activity) {
				initContext = ((Activity) context).getApplication();
			}

			// handle FragmentActivity explicitly
			if (context instanceof FragmentActivity) {
				initContext = ((FragmentActivity) context).getApplication();
			}

			// FLAG_DEBUGGABLE is a bit in the flags mask. Any other bits are ignored.
			isDebugMode = (initContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

			systemMgr = RaveSystemManager.getInstance();
			// A login listener set before init is handed over before systemMgr.init runs, and
			// dropped once init succeeded, so a retry after a failed init hands it over again.
			authenticationManager.setLoginStatusListener(loginListener);

			// If init fails, both initialized flags are cleared, the error is queued for display,
			// and the listener is told. The method returns before managers get a context or
			// receivers are registered.
			try {
				systemMgr.init(initContext, customConfig);
			} catch (Exception ex) {
				RaveLog.e(TAG, "Error initializing Rave Social SDK - " + ex.getMessage());
				initialized = false;
				RaveSystemManager.setIsInitializedInternal(false);
				// A retry must run the whole set-up again; destroy also closes the database.
				systemMgr.destroy();
				systemMgr = null;
				queueExceptionForDisplay(context, ex);
				if (listener != null) {
					listener.onComplete(new RaveException(ex));
				}
				return;
			}
			loginListener = null;

			CSSEngine.setAssetsContext(RaveAssetsContext.getInstance());

			((RaveCoreManager) usersManager).setContext(initContext);
			((RaveCoreManager) contactsManager).setContext(initContext);
			((RaveCoreManager) promotionsManager).setContext(initContext);
			((RaveCoreManager) leaderboardsManager).setContext(initContext);
			((RaveCoreManager) achievementsManager).setContext(initContext);
			((RaveCoreManager) sharingManager).setContext(initContext);
			((RaveCoreManager) giftsManager).setContext(initContext);
			((RaveCoreManager) authenticationManager).setContext(initContext);
			((RaveCoreManager) friendsManager).setContext(initContext);
			((RaveCoreManager) appDataKeysManager).setContext(initContext);
			((RaveCoreManager) groupsManager).setContext(initContext);
			((RaveCoreManager) followersManager).setContext(initContext);

			//	If the settings for AlwaysUseLiveContacts have been setup correctly, construct the liveContactsDecorator
			boolean useLiveContacts = RaveSettings.getAsBoolean(RaveSettings.Facebook.AlwaysUseLiveContacts);
			// The decorator is loaded by name so the plugin class can be absent. Every failure is
			// only logged, and the friends manager keeps no decorator.
			if (useLiveContacts) {
				try {
					Class<?> liveContactsClass = Class.forName("co.midalor.sdk.internal.plugin.FacebookLiveContactsDecorator");
					Constructor<?> liveContactsCtr = liveContactsClass.getConstructor(Context.class);
					RaveLiveContactsDecorator liveContactsDec = (RaveLiveContactsDecorator) liveContactsCtr.newInstance(initContext);
					friendsManagerImpl.setLiveContactsDecorator(liveContactsDec);
				} catch (NoClassDefFoundError e) {
					RaveLog.e(TAG, "Could not find class " + e.getMessage());
				} catch (ClassNotFoundException e) {
					RaveLog.e(TAG, "Could not find class " + e.getMessage());
				} catch (NoSuchMethodException e) {
					RaveLog.e(TAG, "Could not find method " + e.getMessage());
				} catch (InvocationTargetException e) {
					RaveLog.e(TAG, "Could not find invocation target " + e.getMessage());
				} catch (InstantiationException e) {
					RaveLog.e(TAG, "Could not instantiate " + e.getMessage());
				} catch (IllegalAccessException e) {
					RaveLog.e(TAG, "Illegal access " + e.getMessage());
				}
			}
		}

		// A no-op display keeps getProgress() non-null after init when the app set none.
		if (progressDisplay == null) {
			progressDisplay = new RaveProgressDisplay() {

				@Override
				public void show(CharSequence message, CancelHandler cancelHandler) {
				}

				@Override
				public void setMessage(CharSequence message) {
				}

				@Override
				public void dismiss() {
				}
			};
		}

		// A display set through setMessageDisplay before init is kept. The default is used only
		// when none was set.
		if (messageDisplay == null) {
			messageDisplay = new RaveDefaultMessageDisplay();
		}

		RaveImageManager.initialize(initContext);

		XMLSceneViewFactory.getInstance().addBuilder("textfield", XMLTextFieldBuilder.class);

		// Both receivers listen for the same connectivity change. They are registered on the
		// application context.
		initContext.registerReceiver(new PendingActionSendingBroadcastReceiver(), new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		initContext.registerReceiver(new NetworkAvailableBroadcastReceiver(), new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		// register for the DownloadManager broadcast intent and the SDK's own download completion action
		IntentFilter filter = new IntentFilter();
		// Completion is received both from the platform DownloadManager and from the SDK's own
		// action string.
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(GGSkinDownloader.ACTION_DOWNLOAD_COMPLETE);

		// Only the SDK sends the custom action, so other apps cannot reach this receiver. A flag is
		// required from API 33 for a receiver not limited to system broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			initContext.registerReceiver(new GGSkinDownloadResultBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			initContext.registerReceiver(new GGSkinDownloadResultBroadcastReceiver(), filter);
		}

		RaveSessionMediator mediator = getManager().getMediator();
		RaveConfigManager configManager = getManager().getConfigManager();
		ConfigAlarmServiceController.getInstance().initService(initContext, mediator, configManager);

		ConfigAlarmServiceController.getInstance().initService(context, mediator, configManager);

		((RaveCoreAuthentication) authenticationManager).initVolatileRaveId();
		// The internal flag is set before the config fetch. isInitialized() stays false until the
		// wrapped listener runs.
		RaveSystemManager.setIsInitializedInternal(true);

		if (isNetworkAvailable()) {
			systemMgr.getConfigManager().fetchConfigBundleMetadata(new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException result) {
					// A null result, error code 411 or a RaveNoNetworkException all continue like
					// success: onRaveInit receives the listener.
					if (result == null || result.getErrorCode() == 411 || result instanceof RaveNoNetworkException) {
						((RaveCoreManager) authenticationManager).onRaveInit(getListenerWithInit(listener));
					} else {
						// Any other error is reported to the caller first, which still sets
						// initialized to true. onRaveInit then runs with no listener.
						getListenerWithInit(listener).onComplete(result);
						((RaveCoreManager) authenticationManager).onRaveInit(null);
					}
				}
			});
		} else {
			// Offline, the fetch is started without a callback and init continues at once.
			systemMgr.getConfigManager().fetchConfigBundleMetadata(null);
			((RaveCoreManager) authenticationManager).onRaveInit(getListenerWithInit(listener));
		}

		// If onStart was called before init, it is replayed with the Activity it recorded.
		if (started) {
			onStart(lastActivity);
		}
	}

	/**
	 * The wrapper sets initialized to true whatever the result, including on error.
	 */
	private static RaveCompletionListener getListenerWithInit(final RaveCompletionListener listener) {
		return new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException result) {
				MidaLor.initialized = true;
				if (listener != null) {
					listener.onComplete(result);
				}
			}
		};
	}

	/**
	 * Obtains a reference to the Rave system manager. Throws a
	 * RuntimeException if Rave has not been initialized.
	 * 
	 * @return Reference to the Rave system manager.
	 */
	public static RaveSystemManager getManager() {
		assertSystemStarted();
		return systemMgr;
	}

	/**
	 * onStart needs to be called in order
	 * for resources to function properly by the SDK. The last Activity to be active in the Application should be used to ensure
	 * the Rave SDK has a valid context to perform SDK actions such as View creation and graphics utilization.
	 * 
	 * @param lastActiveActivity An Activity that was most recently active in the Application context.
	 */
	public static void onStart(Activity lastActiveActivity) {
		// Before init, only the message display is started and the Activity is recorded.
		if (RaveSystemManager.isInitializedInternal()) {
			displayPendingExceptions(lastActiveActivity);
			assertSystemStarted();
			((RaveCoreAuthentication) authenticationManager).onStart(null);
			if (systemMgr != null) {
				systemMgr.onStart(lastActiveActivity);
			}
		}

		if (messageDisplay != null) {
			messageDisplay.onStart(lastActiveActivity);
		}

		// This is recorded even before init so initializeRaveWithConfig can replay onStart.
		started = true;
		lastActivity = lastActiveActivity;
	}

	private static boolean started = false;
	private static Activity lastActivity = null;

	/**
	 * onStop needs to called in order
	 * for resources to function properly by the SDK.
	 */

	public static void onStop() {
		onStop(null);
	}

	/**
	 * onStop needs to called in order
	 * for resources such as Bitmaps to function properly by the SDK.
	 * 
	 * @param activity Android Activity.
	 */
	public static void onStop(Activity activity) {
		if (RaveSystemManager.isInitializedInternal()) {
			if (systemMgr != null) {
				systemMgr.onStop(activity);
			}
		}

		if (messageDisplay != null) {
			messageDisplay.onStop();
		}

		// lastActivity is kept, but it is replayed only while started is true.
		started = false;
	}

	/**
	 * Returns static state to its pre-init values so initialization can run again.
	 */
	static void destroy() {
		RaveLog.d(TAG, "destroy()");
		if (systemMgr != null) {
			systemMgr.destroy();

			// The image loader is torn down only when a system manager existed.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
		}
		systemMgr = null;
		progressDisplay = null;
		messageDisplay = null;
		initContext = null;
		initialized = false;

		isDebugMode = false;
		loginListener = null;

		// Fresh impls replace the old ones. The public proxies stay the same objects and forward
		// to the new instances.
		createDefaultManagerImplementations();

		started = false;
		lastActivity = null;

		RaveSettings.reset();
		RavePermissionManager.permissionHandler = null;
	}

	/**
	 * Sets the root view source used by the SDK. Note that the RaveSystemManager must be initialized for this to work.
	 * @param rootViewSource The new root view source.  
	 */
	public static void setRootViewSource(RaveRootViewSource rootViewSource) {
		assertSystemStarted();
		if (systemMgr != null) {
			systemMgr.setRootViewSource(rootViewSource);
		}
	}

	/**
	 * Tests whether the running device has a viable network connection for SDK data retrieval.
	 * 
	 * @return Whether or not a network connection is available and active in the device.
	 */
	public static boolean isNetworkAvailable() {
		return NetworkUtils.isNetworkConnected();
	}

	/**
	 * Whether or not the device is in known offline mode.
	 * 
	 * @return Whether or not the device is in offline mode.
	 */
	public static boolean isOfflineMode() {
		// This is always the negation of isNetworkAvailable().
		return !NetworkUtils.isNetworkConnected();
	}

	/**
	 * Checks whether the Rave System has been initialized successfully or not.
	 * 
	 * @return Whether the Rave System has been initialized
	 */
	public static boolean isInitialized() {
		// This is false after init failure and also while init is still waiting on its completion.
		return initialized;
	}

	/**
	 * Retrieve the current version of the MidaLor SDK.
	 * 
	 * @return Current SDK version
	 */
	public static String getSDKVersion() {
		return "3.11.3";
	}

	public static boolean isDebugMode() {
		return isDebugMode;
	}

	private static void queueExceptionForDisplay(Context ctx, Throwable e) {
		MidaLor.pendingDisplayException = e;
		// The dialog is shown now only if the context is an Activity. Otherwise it waits for the
		// next onStart after init.
		if (ctx instanceof Activity) {
			displayPendingExceptions((Activity) ctx);
		}
	}

	private static void displayPendingExceptions(Activity activity) {
		// The slot is cleared after showing, so each exception is shown at most once.
		if (pendingDisplayException != null) {
			AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Rave Social Initialization Error").setMessage(pendingDisplayException.getLocalizedMessage()).create();
			dialog.show();

			pendingDisplayException = null;
		}
	}

	/**
	 * Get the device ID associated with the device.
	 * 
	 * @return the device ID.
	 */
	public static String getDeviceId() {
		return getManager().getDeviceIdManager().getDeviceId();
	}

	/**
	 * Local log out of the player. Any service-specific local logouts should
	 * be done explicitly via
	 * disconnectFrom(serviceName) to ensure no service-specific auth
	 * info persists in the device.
	 */
	public static void logOut() {
		logOut(null);
	}

	public static void logOut(RaveCompletionListener listener) {
		assertSystemStarted();

		authenticationManager.logOut(listener);
	}

	/**
	 * Logs in as a guest user. Throws a RuntimeException if automatic guest
	 * login is enabled in the settings.
	 * 
	 * @param listener A handler for the loginAsGuest attempt.  
	 * Passes back an error if the attempt failed, otherwise the RaveCompletionListener will pass back null.
	 */
	public static void loginAsGuest(RaveCompletionListener listener) {
		assertSystemStarted();
		// When automatic guest login is on, this throws instead of reporting through the listener.
		if (RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
			throw new RuntimeException("Can not manually call loginAsGuest when " + RaveSettings.General.AutoGuestLogin
					+ " is set to true");
		} else {
			if (systemMgr != null) {
				authenticationManager.loginAsGuest(null, listener);
			}
		}
	}

	/**
	 * Check the login status of the last known user.
	 * 
	 * @return true if the last known user is logged in.
	 */
	public static boolean isLoggedIn() {
		assertSystemStarted();
		return ((RaveCoreAuthentication) authenticationManager).isLoggedIn();
	}

	/**
	 * To set a RaveLoginStatusListener prior to MidaLor initialization.
	 * 
	 * @param listener the default RaveLoginStatusListeners for RaveAuthenticationManager.
	 */

	public static void setLoginListener(RaveLoginStatusListener listener) {
		// Before init, the listener is stored and applied when initialization creates the system
		// manager.
		if (systemMgr == null) {
			loginListener = listener;
		} else {
			authenticationManager.setLoginStatusListener(listener);
		}
	}

	/**
	 * @return true if user has guest account enabled.
	 */
	public static boolean isLoggedInAsGuest() {
		assertSystemStarted();
		return isLoggedIn() && ((RaveCoreAuthentication) authenticationManager).isAnonymous();
	}

	/**
	 * 
	 * @param serviceName the plugin name of the idp
	 * @param listener Handle execution status of the
	 *            connectTo attempt. Note that successful connection via
	 *            this method does not implicitly mean that the player is now
	 *            personalized.
	 */
	public static void connectTo(String serviceName, RaveCompletionListener listener) {
		assertSystemStarted();

		authenticationManager.connectTo(serviceName, listener);
	}

	/**
	 * 
	 * @param serviceName the plugin name of the idp
	 * @param listener Handle execution status of the
	 *            loginWith attempt. Note that successful connection via this
	 *            method does not implicitly mean that the player is now
	 *            personalized.
	 */
	public static void loginWith(String serviceName, RaveCompletionListener listener) {
		assertSystemStarted();

		authenticationManager.loginWith(serviceName, listener);
	}

	/**
	 * 
	 * @param serviceName the plugin name of the idp
	 * @return a boolean indicating if the service is ready or not, as last known.
	 */
	public static boolean isPluginReady(String serviceName) {
		assertSystemStarted();

		return authenticationManager.lastKnownReadinessOf(serviceName);
	}

	/**
	 * @param serviceName the name of the service to be tested as a String.
	 * @param listener a listener to be informed of the readiness of the service.
	 */
	public static void checkReadinessOf(String serviceName, RaveAuthenticationManager.RaveReadinessListener listener) {
		// There is no assertSystemStarted here. The call goes to whatever implementation the proxy
		// currently holds.
		authenticationManager.checkReadinessOf(serviceName, listener);
	}

	/**
	 * @param serviceName the name of the service to be tested as a String.
	 * @return true if the service is ready
	 */
	public static boolean isProviderReady(String serviceName) {
		assertSystemStarted();
		return authenticationManager.lastKnownReadinessOf(serviceName);
	}

	/**
	 * @param serviceName the plugin name of the idp
	 * @param listener a handler to complete the disconnection
	 *            attempt.
	 */
	public static void disconnectFrom(String serviceName, RaveCompletionListener listener) {
		assertSystemStarted();

		authenticationManager.disconnectFrom(serviceName, listener);
	}

	/**
	 * Indicates whether or not the session is anonymous.
	 * 
	 * @return whether or not the session is anonymous
	 */
	public static boolean isAnonymous() {
		return isLoggedInAsGuest();
	}

	/**
	 * Indicates whether or not the user has been fully authenticated or not.
	 * 
	 * @return whether or not the user has been fully authenticated
	 */
	public static boolean isAuthenticated() {
		assertSystemStarted();
		// getCurrentUser() is called twice. Both calls go through the users manager proxy.
		if (isLoggedIn() && MidaLor.getCurrentUser() != null) {
			return MidaLor.getCurrentUser().getAccountState().equals(RaveUser.RaveUserState.AUTHENTICATED);
		} else {
			return false;
		}
	}

	/**
	 * Indicates whether or not the user has been personalized or not.
	 * 
	 * @return whether or not the user has been personalized
	 */
	public static boolean isPersonalized() {
		assertSystemStarted();
		if (isLoggedIn() && MidaLor.getCurrentUser() != null) {
			return MidaLor.getCurrentUser().getAccountState().equals(RaveUser.RaveUserState.PERSONALIZED);
		} else {
			return false;
		}
	}

	/**
	 * Returns the current locale for the player.
	 * 
	 * @return the current locale as an object
	 */
	public static RaveLocale getLocale() {
		assertSystemStarted();
		// For language "EN" and country "US" the result is "en", "us" and "en_us". With no country
		// it is "en_".
		final Locale locale = initContext.getResources().getConfiguration().locale;
		final String language = locale.getLanguage().toLowerCase();
		final String region = locale.getCountry().toLowerCase();
		final String identifier = language + "_" + region;
		return new RaveLocale() {
			@Override
			public String getRegion() {
				return region;
			}

			@Override
			public String getLanguage() {
				return language;
			}

			@Override
			public String getIdentifier() {
				return identifier;
			}
		};
	}

	/**
	 * Returns a non-persistent identifier for the current user.
	 * 
	 * @return A non-persistent identifier.
	 */
	public static String getVolatileRaveId() {
		assertSystemStarted();
		return ((RaveCoreAuthentication) authenticationManager).getVolatileRaveId();
	}

	/**
	 * Returns a pointer to the player associated with the current session.
	 * 
	 * @return RaveUser pointing to the current player
	 */
	public static RaveUserImpl getCurrentUser() {
		// There is no assertSystemStarted here. The result is whatever the current users manager
		// implementation returns.
		return usersManager.getCurrent();
	}

	/**
	 * Sets the user policy for how to manage with merge policies in the case of
	 * conflicts between the user's local and non-local profile data.
	 * 
	 * @param policy pre-made policy for indicating how to handle merge
	 *            conflicts
	 */
	public static void setMergePolicy(RaveMergePolicy policy) {
		authenticationManager.setMergePolicy(policy);
	}

	/**
	 * Sets the implementation used to display messages.
	 * 
	 * @param messageDisplay message display instance
	 */
	public static void setMessageDisplay(RaveMessageDisplay messageDisplay) {
		MidaLor.messageDisplay = messageDisplay;
	}

	/**
	 * Sets the implementation used to display progress.
	 * 
	 * @param progressDisplay progress display instance
	 */
	public static void setProgressDisplay(RaveProgressDisplay progressDisplay) {
		MidaLor.progressDisplay = progressDisplay;
	}

	public static RaveMessageDisplay getMessageDisplay() {
		return messageDisplay;
	}

	public static RaveProgressDisplay getProgress() {
		return progressDisplay;
	}
}
