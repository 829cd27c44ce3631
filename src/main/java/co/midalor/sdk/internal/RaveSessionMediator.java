/*
 * Holds the objects that managers share: the Android context, the DAO session, the managers
 * controller and the application configuration, each set through a setter and read back unchanged.
 */
package co.midalor.sdk.internal;

import android.content.Context;

import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.net.controllers.ManagersController;

public class RaveSessionMediator {

    private static final String TAG = RaveSessionMediator.class.getSimpleName();

    private Context mContext;

    private ManagersController mManagerController;

    private DaoSession mDaoSession;

    private RaveApplicationConfiguration mAppConfig;

    /**
     * Returns null until a managers controller is set; otherwise the controller registered for the
     * given class.
     */
    public <T> T getApiController(Class<T> type) {

        if (mManagerController != null) {
            return mManagerController.getController(type);
        } else {
            return null;
        }
    }

    public RaveApplicationConfiguration getApplicationConfig() {
        return mAppConfig;
    }

    public Context getContext() {
        return mContext;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public ManagersController getManagerController() {
        return mManagerController;
    }

    public void setApplicationConfig(RaveApplicationConfiguration appConfig) {
        mAppConfig = appConfig;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDaoSession(DaoSession session) {
        mDaoSession = session;
    }

    public void setManagersController(ManagersController controller) {
        mManagerController = controller;
    }
}
