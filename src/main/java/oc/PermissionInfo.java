package oc;

/** One permission of a request and whether it is granted. */
public class PermissionInfo {
    public final String name;
    public final boolean granted;

    public PermissionInfo(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return name + (granted ? " granted" : " denied");
    }
}
