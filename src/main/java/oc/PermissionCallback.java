package oc;

/** Answer of a requester asked to explain why it needs permissions: go on to the grant state, or ask the system. */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
