/*
 * Entity with a lazily resolved to-one link to a Resources row, where resId holds the foreign key.
 * getResources loads the target through the DaoSession's ResourcesDao only when the cached key
 * differs from resId. ApplicationDao injects the session when it attaches the entity, so a
 * detached instance can only return a relation set through setResources. Jackson ignores unknown
 * properties and the resId accessors when mapping JSON.
 */
package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A cached application with its Resources row, whose id resId holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Application implements java.io.Serializable {

    private Long id;
    private Long resId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Resources resources;
    /**
     * The key that resources was loaded for. Comparing it with resId detects a changed foreign key
     * and forces a reload.
     */
    private Long resources__resolvedKey;

    public Application() {
    }

    public Application(Long id) {
        this.id = id;
    }

    public Application(Long id, Long resId) {
        this.id = id;
        this.resId = resId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @JsonIgnore
    public Long getResId() {
        return resId;
    }

    @JsonIgnore
    public void setResId(Long resId) {
        this.resId = resId;
    }

    /** To-one relationship, resolved on first access. */
    public Resources getResources() {
        Long __key = this.resId;
        // Example: after a load for resId 3, setResId(5) leaves the resolved key at 3, so this
        // call reloads. A null resolved key always triggers the lookup.
        if (resources__resolvedKey == null || !resources__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ResourcesDao targetDao = daoSession.getResourcesDao();
            Resources resourcesNew = targetDao.load(__key);
            synchronized (this) {
                resources = resourcesNew;
                resources__resolvedKey = __key;
            }
        }
        return resources;
    }

    public void setResources(Resources resources) {
        synchronized (this) {
            this.resources = resources;
            // Keeps resId and the resolved key in step with the given object, so the next
            // getResources returns it without a database load.
            resId = resources == null ? null : resources.getId();
            resources__resolvedKey = resId;
        }
    }

}
