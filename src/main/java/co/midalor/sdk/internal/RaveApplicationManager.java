package co.midalor.sdk.internal;

import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.GiftTypeDao;

/**
 * Application-wide data of the SDK, read from the local cache.
 */
public class RaveApplicationManager {

    private static final String TAG = "RaveApplicationManager";

    private final RaveSessionMediator mMediator;

    public RaveApplicationManager(RaveSessionMediator mediator) {
        mMediator = mediator;
    }

    /**
     * @param id the gift type id as a gift stores it
     * @return the cached gift type with that id, or null
     */
    public GiftType getGiftsTypeById(String id) {
        if (id == null) {
            return null;
        }
        return mMediator.getDaoSession().getGiftTypeDao().queryBuilder()
                .where(GiftTypeDao.Properties.Id.eq(id)).unique();
    }
}
