/*
 * Plain holder for one USER_APPLICATION row, read and written column by column by
 * UserApplicationDao; it never receives a DaoSession, so unlike User it has no delete, update or
 * refresh of its own.
 */
package co.midalor.sdk.internal.dao;

/**
 * Links a cached user (userId is the USER row id) to an application uuid.
 */
public class UserApplication {

    private Long id;
    /**
     * Compared with User.getId by the relation query in UserApplicationDao.
     */
    private Long userId;
    private String applicationUuid;

    public UserApplication() {
    }

    public UserApplication(Long id) {
        this.id = id;
    }

    public UserApplication(Long id, Long userId, String applicationUuid) {
        this.id = id;
        this.userId = userId;
        this.applicationUuid = applicationUuid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getApplicationUuid() {
        return applicationUuid;
    }

    public void setApplicationUuid(String applicationUuid) {
        this.applicationUuid = applicationUuid;
    }

}
