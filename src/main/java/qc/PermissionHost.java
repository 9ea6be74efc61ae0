package qc;

import androidx.fragment.app.FragmentActivity;

/** The activity that runs queued permission requests. */
public interface PermissionHost {
    FragmentActivity getHostActivity();
}
