/*
 * Plain holder of a row id and two Strings that ContactSourceDao stores in USER_ID and SOURCE. It
 * validates nothing, so values are stored as given, and nulls become SQL NULL.
 */
package co.midalor.sdk.internal.dao;

/**
 * One source ("facebook", "gg", ...) of a contact. userId holds the contact's uuid, not a row id.
 */
public class ContactSource {

    private Long id;
    private String userId;
    private String source;

    public ContactSource() {
    }

    public ContactSource(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order id, USER_ID, SOURCE that ContactSourceDao.readEntity
     * passes positionally.
     */
    public ContactSource(Long id, String userId, String source) {
        this.id = id;
        this.userId = userId;
        this.source = source;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
