/*
 * Holds one USER row as a Java object that also serves as the Jackson model for server user JSON.
 * UserDao fills the same fields from a cursor, and Jackson fills them through the annotated
 * setters. UserDao.attachEntity passes in the DaoSession through __setDaoSession. That session is
 * what makes delete, update, refresh and the lazy getUserApplications lookup work. An instance
 * created with new and never attached through the DAO has no session, so those calls throw
 * DaoException. Unknown JSON keys are skipped on read, and null fields are left out on write.
 */
package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A cached user: the current user, contacts and friends, and users named in score lists. The
 * server's user keys (display_name, profile_image_url, ...) map onto the fields; id, kind and
 * the application links are local and never read from or written to JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class User implements java.io.Serializable {

    private Long id;
    private String uuid;
    private String username;
    private String name;
    private String displayName;
    private String email;
    private String fbUid;
    private String googleUid;
    private String twUid;
    private String gender;
    /**
     * UserDao stores the three Date fields as epoch milliseconds in INTEGER columns, so any
     * sub-millisecond detail is not kept.
     */
    private java.util.Date birthdate;
    private java.util.Date createAt;
    private java.util.Date updateAt;
    /**
     * Tri-state: null is stored as SQL NULL and reads back as null, while true and false are
     * stored as 1 and 0.
     */
    private Boolean isConfirmed;
    private String pImageUrl;
    private String pImageSource;
    private String sourceGameId;
    private String sourcePublisherId;
    private String state;
    private String thirdPartyId;
    private String thirdPartySource;
    private String usernameState;
    private Integer kind;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    /**
     * Cache for getUserApplications, where null means not loaded yet. An empty list from the query
     * is kept and not queried again, and the list is not written to the USER table.
     */
    private List<UserApplication> userApplications;

    /**
     * Jackson needs this no-argument constructor to create an instance before it calls the
     * setters.
     */
    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the USER column order 0 to 22, which UserDao.readEntity relies on when it
     * builds a User from a cursor row.
     */
    public User(Long id, String uuid, String username, String name, String displayName, String email, String fbUid, String googleUid, String twUid, String gender, java.util.Date birthdate, java.util.Date createAt, java.util.Date updateAt, Boolean isConfirmed, String pImageUrl, String pImageSource, String sourceGameId, String sourcePublisherId, String state, String thirdPartyId, String thirdPartySource, String usernameState, Integer kind) {
        this.id = id;
        this.uuid = uuid;
        this.username = username;
        this.name = name;
        this.displayName = displayName;
        this.email = email;
        this.fbUid = fbUid;
        this.googleUid = googleUid;
        this.twUid = twUid;
        this.gender = gender;
        this.birthdate = birthdate;
        this.createAt = createAt;
        this.updateAt = updateAt;
        this.isConfirmed = isConfirmed;
        this.pImageUrl = pImageUrl;
        this.pImageSource = pImageSource;
        this.sourceGameId = sourceGameId;
        this.sourcePublisherId = sourcePublisherId;
        this.state = state;
        this.thirdPartyId = thirdPartyId;
        this.thirdPartySource = thirdPartySource;
        this.usernameState = usernameState;
        this.kind = kind;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, so delete, update and refresh
        // throw. A null daoSession also makes getUserApplications throw, unless the list was
        // already loaded.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    @JsonIgnore
    public Long getId() {
        return id;
    }

    @JsonIgnore
    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("display_name")
    public String getDisplayName() {
        return displayName;
    }

    @JsonProperty("display_name")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("fb_uid")
    public String getFbUid() {
        return fbUid;
    }

    @JsonProperty("fb_uid")
    public void setFbUid(String fbUid) {
        this.fbUid = fbUid;
    }

    @JsonProperty("google_uid")
    public String getGoogleUid() {
        return googleUid;
    }

    @JsonProperty("google_uid")
    public void setGoogleUid(String googleUid) {
        this.googleUid = googleUid;
    }

    @JsonProperty("tw_uid")
    public String getTwUid() {
        return twUid;
    }

    @JsonProperty("tw_uid")
    public void setTwUid(String twUid) {
        this.twUid = twUid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public java.util.Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(java.util.Date birthdate) {
        this.birthdate = birthdate;
    }

    /**
     * The JSON key created_at maps to the field spelled createAt, which UserDao stores in the
     * CREATE_AT column; updated_at below works the same way.
     */
    @JsonProperty("created_at")
    public java.util.Date getCreateAt() {
        return createAt;
    }

    @JsonProperty("created_at")
    public void setCreateAt(java.util.Date createAt) {
        this.createAt = createAt;
    }

    @JsonProperty("updated_at")
    public java.util.Date getUpdateAt() {
        return updateAt;
    }

    @JsonProperty("updated_at")
    public void setUpdateAt(java.util.Date updateAt) {
        this.updateAt = updateAt;
    }

    @JsonProperty("is_confirmed")
    public Boolean getIsConfirmed() {
        return isConfirmed;
    }

    @JsonProperty("is_confirmed")
    public void setIsConfirmed(Boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    @JsonProperty("profile_image_url")
    public String getPImageUrl() {
        return pImageUrl;
    }

    @JsonProperty("profile_image_url")
    public void setPImageUrl(String pImageUrl) {
        this.pImageUrl = pImageUrl;
    }

    @JsonProperty("profile_image_source")
    public String getPImageSource() {
        return pImageSource;
    }

    @JsonProperty("profile_image_source")
    public void setPImageSource(String pImageSource) {
        this.pImageSource = pImageSource;
    }

    @JsonProperty("source_game_id")
    public String getSourceGameId() {
        return sourceGameId;
    }

    @JsonProperty("source_game_id")
    public void setSourceGameId(String sourceGameId) {
        this.sourceGameId = sourceGameId;
    }

    @JsonProperty("source_publisher_id")
    public String getSourcePublisherId() {
        return sourcePublisherId;
    }

    @JsonProperty("source_publisher_id")
    public void setSourcePublisherId(String sourcePublisherId) {
        this.sourcePublisherId = sourcePublisherId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @JsonProperty("third_party_id")
    public String getThirdPartyId() {
        return thirdPartyId;
    }

    @JsonProperty("third_party_id")
    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    @JsonProperty("third_party_source")
    public String getThirdPartySource() {
        return thirdPartySource;
    }

    @JsonProperty("third_party_source")
    public void setThirdPartySource(String thirdPartySource) {
        this.thirdPartySource = thirdPartySource;
    }

    @JsonProperty("username_state")
    public String getUsernameState() {
        return usernameState;
    }

    @JsonProperty("username_state")
    public void setUsernameState(String usernameState) {
        this.usernameState = usernameState;
    }

    @JsonIgnore
    public Integer getKind() {
        return kind;
    }

    @JsonIgnore
    public void setKind(Integer kind) {
        this.kind = kind;
    }

    /** To-many relationship, resolved on first access and then kept. Changes to the list are not persisted; change the target entities instead. */
    @JsonIgnore
    public List<UserApplication> getUserApplications() {
        // The query runs outside the lock, so two threads on first access may both query. The
        // second null check inside synchronized keeps whichever list was stored first, so every
        // caller then gets the same list instance.
        if (userApplications == null) {
            // This check happens only while nothing is cached; once the list is loaded it is
            // returned even after the entity is detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserApplicationDao targetDao = daoSession.getUserApplicationDao();
            // Links are looked up by the local row id, not by uuid, so the result depends on this
            // entity's id.
            List<UserApplication> userApplicationsNew = targetDao._queryUser_UserApplications(id);
            synchronized (this) {
                if(userApplications == null) {
                    userApplications = userApplicationsNew;
                }
            }
        }
        return userApplications;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // AbstractDao.delete removes the row whose key getId returns.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes every column from the current field values through UserDao.bindValues, so fields
        // that are null are stored as NULL.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads the row into this same instance through UserDao.readEntity(cursor, entity,
        // offset), which overwrites every field, including with nulls.
        myDao.refresh(this);
    }

}
