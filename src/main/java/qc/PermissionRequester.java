package qc;

import java.util.List;

import oc.PermissionCallback;
import oc.PermissionInfo;

/** Who asked for permissions: explains them when a rationale is due, and gets the result. */
public interface PermissionRequester {
    void request(String[] permissions, PermissionCallback callback);

    void onResult(List<PermissionInfo> granted, List<PermissionInfo> denied);
}
