/*
 * Immutable record of one permission request: the three fields are final, set once by the
 * constructor and returned as they are by the accessors.
 */
package qc;

/** A queued permission request: the permissions, its request code and its requester. */
public class PermissionRequest {
    private final String[] permissions;
    private final int requestCode;
    private final PermissionRequester requester;

    public PermissionRequest(String[] permissions, int requestCode, PermissionRequester requester) {
        // The caller's array is kept itself, not copied, so later changes to it show through
        // permissions().
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.requester = requester;
    }

    public String[] permissions() {
        return permissions;
    }

    public int requestCode() {
        return requestCode;
    }

    public PermissionRequester requester() {
        return requester;
    }
}
