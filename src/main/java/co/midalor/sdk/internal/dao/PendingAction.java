package co.midalor.sdk.internal.dao;

/**
 * A network action stored while offline: action is the serialized Bundle that BundleUtils
 * reads back, and sent is set once it has been handed to the ManagersController.
 */
public class PendingAction {

    private Long id;
    private byte[] action;
    private Boolean sent;

    public PendingAction() {
    }

    public PendingAction(Long id) {
        this.id = id;
    }

    public PendingAction(Long id, byte[] action, Boolean sent) {
        this.id = id;
        this.action = action;
        this.sent = sent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getAction() {
        return action;
    }

    public void setAction(byte[] action) {
        this.action = action;
    }

    public Boolean getSent() {
        return sent;
    }

    public void setSent(Boolean sent) {
        this.sent = sent;
    }

}
