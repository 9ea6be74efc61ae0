package callback;

import oc.PermissionCallback;
import qc.PermissionRequester;

/**
 * A permission requester that only wants the result: where a rationale is due it explains nothing and
 * goes on to the system request.
 */
public abstract class PermissionResultCallback implements PermissionRequester {

    @Override
    public void request(String[] permissions, PermissionCallback callback) {
        callback.onDenied();
    }
}
