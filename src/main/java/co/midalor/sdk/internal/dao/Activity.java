package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An activity feed entry with its sender and recipient addresses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Activity implements java.io.Serializable {

    private Long id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<AddressFrom> addressFromList;
    private List<AddressTo> addressToList;

    public Activity() {
    }

    public Activity(Long id) {
        this.id = id;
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

    /** To-many relationship, resolved on first access and then kept. Changes to the list are not persisted; change the target entities instead. */
    @JsonIgnore
    public List<AddressFrom> getAddressFromList() {
        if (addressFromList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AddressFromDao targetDao = daoSession.getAddressFromDao();
            List<AddressFrom> addressFromListNew = targetDao._queryActivity_AddressFromList(id);
            synchronized (this) {
                if(addressFromList == null) {
                    addressFromList = addressFromListNew;
                }
            }
        }
        return addressFromList;
    }

    /** To-many relationship, resolved on first access and then kept. Changes to the list are not persisted; change the target entities instead. */
    @JsonIgnore
    public List<AddressTo> getAddressToList() {
        if (addressToList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AddressToDao targetDao = daoSession.getAddressToDao();
            List<AddressTo> addressToListNew = targetDao._queryActivity_AddressToList(id);
            synchronized (this) {
                if(addressToList == null) {
                    addressToList = addressToListNew;
                }
            }
        }
        return addressToList;
    }

}
