/*
 * Plain holder for a group's key, display name and three flags, read and written by Jackson
 * through its getters and setters.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Body of CreateGroup and ModifyGroup:
 * {"key":..,"display_name":..,"is_private":..,"is_visible":..,"is_closed":..}.
 */
public class CreateGroupRequestEntity implements Serializable {

    private String key;
    private String display_name;
    /**
     * The flags are primitives, so any flag left unset is false and is always serialized, never
     * omitted.
     */
    private boolean is_private;
    private boolean is_visible;
    private boolean is_closed;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    /**
     * Jackson takes the key from the getter name: getIs_private becomes "is_private", matching the
     * field, and the same holds for the other underscored getters.
     */
    public boolean getIs_private() {
        return is_private;
    }

    public void setIs_private(boolean is_private) {
        this.is_private = is_private;
    }

    public boolean getIs_visible() {
        return is_visible;
    }

    public void setIs_visible(boolean is_visible) {
        this.is_visible = is_visible;
    }

    public boolean getIs_closed() {
        return is_closed;
    }

    public void setIs_closed(boolean is_closed) {
        this.is_closed = is_closed;
    }
}
